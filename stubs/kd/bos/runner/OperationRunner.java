// Stand-in for the host platform: the command line that runs one operation on a data file.
package kd.bos.runner;

import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.thread.SIHCThreadExecutor;

/**
 * {@code <data.json> <entity> <operation> <id[,id...]> [name=value ...]}: loads the data file, runs
 * the operation on those records with those option variables (a value {@code @entity:1,2} stands
 * for those stored records, serialized to Base64), waits for background jobs and prints
 * {@code success} or {@code failed}, each message, then the whole store as JSON.
 */
public class OperationRunner {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            throw new IllegalArgumentException("usage: <data.json> <entity> <operation> <id[,id...]> [name=value ...]");
        }
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        DataStore.load(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8));
        DynamicObject[] records = load(args[1], args[3]);
        OperateOption option = OperateOption.create();
        for (String setting : Arrays.copyOfRange(args, 4, args.length)) {
            int equals = setting.indexOf('=');
            if (equals <= 0) {
                throw new IllegalArgumentException("an option is name=value: " + setting);
            }
            String value = setting.substring(equals + 1);
            if (value.startsWith("@") && value.contains(":")) {
                int colon = value.indexOf(':');
                value = SerializationUtils.serializeToBase64(load(value.substring(1, colon), value.substring(colon + 1)));
            }
            option.setVariableValue(setting.substring(0, equals), value);
        }
        OperationResult result = OperationServiceHelper.executeOperate(args[2], args[1], records, option);
        SIHCThreadExecutor.awaitAll();
        System.out.println(result.isSuccess() ? "success" : "failed");
        result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).forEach(System.out::println);
        System.out.println(DataStore.dump());
    }

    /** The stored records of those comma-separated ids; every id must exist. */
    private static DynamicObject[] load(String entity, String idList) {
        Object[] ids = Arrays.stream(idList.split(",")).map(String::trim).map(Long::valueOf).toArray();
        DynamicObject[] records = new HRBaseServiceHelper(entity).loadDynamicObjectArray(ids);
        if (records.length != ids.length) {
            throw new IllegalArgumentException("not every id of " + idList + " is a stored " + entity + " record");
        }
        return records;
    }
}
