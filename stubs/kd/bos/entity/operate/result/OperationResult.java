// Stand-in for the host platform: the outcome of an operation, successful when it holds no message.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<IOperateInfo> infos = new ArrayList<>();

    public OperationResult(List<String> messages) {
        messages.forEach(message -> infos.add(() -> message));
    }

    public boolean isSuccess() {
        return infos.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return infos;
    }
}
