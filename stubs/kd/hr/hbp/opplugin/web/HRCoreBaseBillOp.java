// Stand-in for the host platform (HR base): the base of bill operation plug-ins (nothing beyond HRDataBaseOp).
package kd.hr.hbp.opplugin.web;

public class HRCoreBaseBillOp extends HRDataBaseOp {
}
