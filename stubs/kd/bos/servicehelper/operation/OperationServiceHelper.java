// Stand-in for the host platform: runs an operation of an entity through its registered plug-ins and validators.
package kd.bos.servicehelper.operation;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * The classes of "entity.operation" in operations.properties are created; plug-ins get the option,
 * onPreparePropertys and onAddValidators; every validator runs, and any message it adds fails the
 * operation. Then the transaction events run around the write (delete, nothing for "donothing*",
 * else save of what changed, after "enable"/"disable" set enable to "1"/"0"). A thrown exception
 * fails the operation with its message.
 */
public class OperationServiceHelper {

    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);

    public static OperationResult executeOperate(String operation, String entity, DynamicObject[] records, OperateOption option) {
        OperateOption options = option == null ? OperateOption.create() : option;
        DynamicObject[] rows = records == null ? new DynamicObject[0] : records;
        try {
            List<HRDataBaseOp> plugins = new ArrayList<>();
            AddValidatorsEventArgs adding = new AddValidatorsEventArgs();
            // The plug-in and validator classes come from operations.properties on the classpath,
            // read again on every call. The platform instead takes them from the entity's
            // operation metadata.
            for (String className : registered(entity + "." + operation)) {
                Object instance = Class.forName(className).getDeclaredConstructor().newInstance();
                if (instance instanceof HRDataBaseOp plugin) {
                    plugin.setOption(options);
                    plugins.add(plugin);
                } else if (instance instanceof AbstractValidator validator) {
                    adding.addValidator(validator);
                } else {
                    throw new IllegalStateException(className + " is neither an operation plug-in nor a validator");
                }
            }
            PreparePropertysEventArgs preparing = new PreparePropertysEventArgs();
            plugins.forEach(plugin -> plugin.onPreparePropertys(preparing));
            plugins.forEach(plugin -> plugin.onAddValidators(adding));

            ExtendedDataEntity[] extended = Arrays.stream(rows).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
            List<String> messages = new ArrayList<>();
            for (AbstractValidator validator : adding.getValidators()) {
                validator.initialize(operation, options, extended);
                validator.validate();
                messages.addAll(validator.getMessages());
            }
            if (!messages.isEmpty()) {
                return new OperationResult(messages);
            }

            Map<String, DynamicObject> before = storedCopies(entity, rows);
            BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operation, rows);
            plugins.forEach(plugin -> plugin.beforeExecuteOperationTransaction(beforeArgs));
            BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operation, beforeArgs.getDataEntities());
            plugins.forEach(plugin -> plugin.beginOperationTransaction(beginArgs));
            rows = beginArgs.getDataEntities();

            // The write goes straight to the in-memory store with no transaction around it. If
            // endOperationTransaction later throws, the saved or deleted data stays as written. On
            // the platform, that exception would roll the transaction back.
            String refusal = write(operation, entity, rows, before, options);
            if (refusal != null) {
                return new OperationResult(List.of(refusal));
            }
            EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(operation, rows);
            plugins.forEach(plugin -> plugin.endOperationTransaction(endArgs));
            AfterOperationArgs afterArgs = new AfterOperationArgs(operation, endArgs.getDataEntities());
            plugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(afterArgs));
            return new OperationResult(List.of());
        } catch (Exception | LinkageError e) {
            Throwable cause = e;
            while ((cause instanceof InvocationTargetException || cause instanceof ExceptionInInitializerError) && cause.getCause() != null) {
                cause = cause.getCause();
            }
            LOG.error("operation " + entity + "." + operation + " failed", cause);
            return new OperationResult(List.of(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName()));
        }
    }

    private static List<String> registered(String key) throws Exception {
        Properties registration = new Properties();
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream("operations.properties")) {
            if (in == null) {
                throw new IllegalStateException("operations.properties is not on the classpath");
            }
            registration.load(in);
        }
        String classes = registration.getProperty(key, "");
        return Arrays.stream(classes.split(",")).map(String::trim).filter(name -> !name.isEmpty()).toList();
    }

    /** The stored copies, by id, of the records that have one, taken before the transaction events. */
    private static Map<String, DynamicObject> storedCopies(String entity, DynamicObject[] rows) {
        List<Object> ids = Arrays.stream(rows).map(DynamicObject::getPkValue)
                .filter(id -> id != null && !"0".equals(String.valueOf(id))).toList();
        Map<String, DynamicObject> copies = new HashMap<>();
        if (!ids.isEmpty()) {
            DataStore.query(entity, new QFilter("id", "in", ids).toArray())
                    .forEach(stored -> copies.put(String.valueOf(stored.getPkValue()), stored));
        }
        return copies;
    }

    /** Writes the records; returns the message when a delete is refused. */
    private static String write(String operation, String entity, DynamicObject[] rows, Map<String, DynamicObject> before, OperateOption options) {
        if ("delete".equals(operation)) {
            List<Object> ids = Arrays.stream(rows).map(DynamicObject::getPkValue).filter(Objects::nonNull).toList();
            String ignored = options.getVariableValue("ignorerefentityids", "");
            List<String> ignoredEntities = Arrays.stream(ignored.split(",")).map(String::trim).filter(name -> !name.isEmpty()).toList();
            String referrer = DataStore.findReferrer(entity, ids, ignoredEntities);
            if (referrer != null) {
                return "数据已被“" + referrer + "”引用，不能删除。";
            }
            ids.forEach(id -> DataStore.delete(entity, id));
        } else if (!operation.startsWith("donothing")) {
            for (DynamicObject row : rows) {
                if ("enable".equals(operation) || "disable".equals(operation)) {
                    row.set("enable", "enable".equals(operation) ? "1" : "0");
                }
                DataStore.saveChanges(entity, row, before.get(String.valueOf(row.getPkValue())));
            }
        }
        return null;
    }
}
