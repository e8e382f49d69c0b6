/*
 * Saves report template 1 with given check rules and checks the messages for missing names, a
 * missing check level or formula, and malformed formulas. An earlier kind of error hides the later
 * kinds.
 */
package kd.sihc.soehrr.opplugin.validator.rpttpl;

import static kd.sihc.soehrr.Operations.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.orm.DataStore;

class SetValValidatorTest {

    /** Saves template 1 with one rule per "name|checklevel|formula" (empty name: no name). */
    static List<String> save(String... rules) {
        // The limit -1 keeps trailing empty parts, so R1|| splits into R1 and two empty strings
        // and r[1] and r[2] exist; without it, the split would give only one part.
        String rows = Arrays.stream(rules).map(r -> r.split("\\|", -1)).map(r -> (r[0].isEmpty() ? "{" : "{\"mname\":\"" + r[0] + "\",")
                + "\"subentryentity\":[{\"checklevel\":\"%s\",\"point\":\"A1\",\"comparator\":\"=\",\"tarreport\":\"T1\",\"tarvalue\":\"%s\"}]}"
                .formatted(r[1], r[2])).collect(Collectors.joining(","));
        DataStore.load("{\"soehrr_rpttpl\":[{\"id\":1,\"number\":\"HC01\",\"entryentity\":[" + rows + "]}]}");
        return messages(run("soehrr_rpttpl", "save", 1));
    }

    @Test
    void saveChecksTheRuleFormulas() {
        assertEquals(List.of(), save("R1|1|A1+B2*(C3-1)"));
        assertEquals(List.of(), save("R1|1|2*T1!B2", "R2|1|B3+AB3", "R3|1|T1!B3*(T1!C3-T1!D3)/100"));
        assertEquals(List.of("“R2”的校核公式格式有误，请重新填写。"), save("R1|1|A1+B2", "R2|1|A1+*B2"));
    }

    @Test
    void namesComeFirstThenRequiredFieldsThenFormulas() {
        // Only the unnamed second rule is reported, although R1 also lacks a level and a formula.
        assertEquals(List.of("请按要求填写名称。"), save("R1||", "|1|A1+"));
        // With all names given, R1's missing fields are reported and R2's broken A1+ is not.
        assertEquals(List.of("请按要求填写“R1”的“校核级别”、“校核公式”。"), save("R1||", "R2|1|A1+"));
        // A leading minus, spaces and a decimal pass; a missing operator between terms, an
        // unclosed bracket and a trailing operator each fail.
        assertEquals(List.of("“R4”的校核公式格式有误，请重新填写。", "“R5”的校核公式格式有误，请重新填写。", "“R6”的校核公式格式有误，请重新填写。"),
                save("R1|1|-A1+(B2*2)/C3", "R2|1|A1 + B10 - B1", "R3|1|SUM1*0.5", "R4|1|A1 B1", "R5|1|(B3+AB3", "R6|1|A1+"));
    }
}
