package briberix.ebs.mjutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class S_MjUtilTest {
    @Test
    public void leftAndRightOfSplitAtTheFirstOrLastDelimiter() {
        assertEquals("a", S_MjUtil.leftOf("a=b=c", "="));
        assertEquals("b=c", S_MjUtil.rightOf("a=b=c", "="));
        assertEquals("a=b", S_MjUtil.leftOfR("a=b=c", "="));
        assertEquals("c", S_MjUtil.rightOfR("a=b=c", "="));
        assertEquals("", S_MjUtil.leftOf("abc", "="));
        assertEquals("", S_MjUtil.rightOf("abc", "="));
    }

    @Test
    public void getValueOfKeyIgnoresCaseAndFallsBackOnEmptyValues() {
        String[] aMsg = {"RESULT=1", "NAME=", "URL=http://h/?a=b", "NAME=late"};
        assertEquals("1", S_MjUtil.getValueOfKey(aMsg, "result"));
        assertEquals("http://h/?a=b", S_MjUtil.getValueOfKey(aMsg, "URL"));
        assertEquals("none", S_MjUtil.getValueOfKey(aMsg, "NAME", "none"));
        assertEquals("", S_MjUtil.getValueOfKey(aMsg, "MISSING"));
    }

    @Test
    public void getListFromTextKeepsEmptyFields() {
        String x = S_Constant.x01;
        assertArrayEquals(new String[]{"a", "", "b", ""}, S_MjUtil.getListFromText("a" + x + x + "b" + x, x));
        assertArrayEquals(new String[]{""}, S_MjUtil.getListFromText("", x));
        assertArrayEquals(new String[]{"abc"}, S_MjUtil.getListFromText("abc", x));
    }
}
