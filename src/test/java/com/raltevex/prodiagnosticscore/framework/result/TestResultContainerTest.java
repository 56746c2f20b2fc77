package com.raltevex.prodiagnosticscore.framework.result;

import static org.junit.Assert.assertEquals;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class TestResultContainerTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    @org.junit.Test
    public void aSessionComesOutAsResultsXmlAndJson() throws Exception {
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();

        Test passed = TestFactory.createInstance("AudioControlTest");
        controller.runTestSaveResult(passed);
        controller.passCurrentTest();

        Test failed = TestFactory.createInstance("PowerButtonTest");
        controller.runTestSaveResult(failed);
        Set<FailCode> codes = new HashSet<>(failed.getFailCodes());
        controller.failTest(failed, codes);

        TestResultContainer results = controller.getTestResultContainer();
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(results.getXml().getBytes(StandardCharsets.UTF_8)));
        NodeList details = xml.getElementsByTagName("TestDetail");
        assertEquals(2, details.getLength());
        Element first = (Element) details.item(0);
        Element second = (Element) details.item(1);
        assertEquals("AudioControlTest", first.getElementsByTagName("Identifier").item(0).getTextContent());
        assertEquals("PASS", ((Element) first.getElementsByTagName("UserResult").item(0)).getElementsByTagName("Result").item(0).getTextContent());
        assertEquals("PowerButtonTest", second.getElementsByTagName("Identifier").item(0).getTextContent());
        Element failCode = (Element) second.getElementsByTagName("FailCode").item(0);
        assertEquals(codes.iterator().next().getCode(), failCode.getAttribute("code"));

        JSONObject json = new JSONObject(results.getJsonLastSession());
        JSONArray tests = json.getJSONArray("testResults");
        assertEquals(2, tests.length());
        assertEquals("AudioControlTest", tests.getJSONObject(0).getString("testIdentifier"));
        assertEquals("PASS", tests.getJSONObject(0).getString("result"));
        assertEquals("FAIL", tests.getJSONObject(1).getString("result"));
        assertEquals("FAIL", json.getJSONObject("reportDetails").getString("result"));
    }
}
