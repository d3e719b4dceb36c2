/*
 * Covers small utility rules: ID card checks with separate error codes for format, birth date and
 * check digit; Chinese real-name validation that reports through exception messages; phone
 * masking; and system property reads through DisplayHelper.
 */
package com.altetix.sdk.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    @Test
    public void idCardValidatorChecksFormatBirthDateAndCheckDigit() {
        // A lowercase x check digit is accepted, and a leap-day birth date passes while the same
        // day in a non-leap year fails further down.
        assertEquals(0, new IdCardValidator("11010519491231002x").getErrorCode());
        assertEquals(0, new IdCardValidator("440304201202291235").getErrorCode());
        // Null, a 16-character number and a last character other than X all fail on format, before
        // any date check.
        for (String bad : new String[] {null, "1101051949123100", "11010519491231002Y"}) {
            assertEquals(bad, IdCardValidator.ERROR_FORMAT, new IdCardValidator(bad).getErrorCode());
        }
        // Birth dates fail for a non-leap 29 February, a year still ahead, and a year in the
        // 1800s.
        for (String bad : new String[] {"440304201002291230", "110105209912310029", "110105189912310023"}) {
            assertEquals(bad, IdCardValidator.ERROR_BIRTH_DATE, new IdCardValidator(bad).getErrorCode());
        }
        IdCardValidator wrongDigit = new IdCardValidator("110105194912310021");
        assertEquals(IdCardValidator.ERROR_CHECK_DIGIT, wrongDigit.getErrorCode());
        assertEquals("身份证号码校验位错误", wrongDigit.getErrorMessage());
    }

    @Test
    public void realNameValidatorTakesChineseNamesWithOneInnerDot() throws Exception {
        RealNameValidator.validateChineseName("张三");
        RealNameValidator.validateChineseName("买买提·艾力");
        // An empty name gets its own message, and each listed bad name gets the shared one: Latin
        // letters, a digit, a leading or trailing dot, or two dots.
        assertEquals("请输入姓名", nameError(""));
        for (String bad : new String[] {"Tom", "张3", "·张三", "张三·", "买·买·提"}) {
            assertEquals(bad, "请输入真实的中文姓名", nameError(bad));
        }
    }

    @Test
    public void phoneMaskerHidesTheMiddleOfLongNumbers() {
        // Eleven digits keep the first three and the last four, eight digits come back unchanged,
        // and null stays null.
        assertEquals("138****5678", PhoneMasker.maskPhone("13812345678"));
        assertEquals("12345678", PhoneMasker.maskPhone("12345678"));
        assertNull(PhoneMasker.maskPhone(null));
    }

    @Test
    public void systemPropertiesAreReadFromTheSystem() {
        ShadowSystemProperties.override("ro.hardware", "vbox86");
        assertEquals("vbox86", DisplayHelper.getSystemProperty("ro.hardware"));
    }

    /**
     * Turns a thrown exception into its message, or returns null when the name passes.
     */
    private static String nameError(String name) {
        try {
            RealNameValidator.validateChineseName(name);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
