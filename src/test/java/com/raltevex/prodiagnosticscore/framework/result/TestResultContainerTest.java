/*
 * Runs tests through the core's TestRunController so that its TestResultContainer fills up, then
 * checks what the container emits. The results XML is parsed with DOM, the last session is read as
 * JSON, the results XML is read back into objects through DeviceTestServiceElement with a pull
 * parser, and the test plan XML is parsed with DOM. Each test starts a new session or loads
 * definitions and suites through the core singleton before it reads the container.
 */
package com.raltevex.prodiagnosticscore.framework.result;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.FailCode;
import com.raltevex.prodiagnosticscore.framework.Info;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestRunController;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.result.xml.DeviceTestServiceElement;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class TestResultContainerTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    private static Document parse(String xml) throws Exception {
        // The XML string is encoded as UTF-8 bytes for the DOM parser.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @org.junit.Test
    public void aSessionComesOutAsResultsXmlAndJson() throws Exception {
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        // A new session is opened first, so the results below belong to it alone.
        controller.createNewTestSession();

        Test passed = TestFactory.createInstance("AudioControlTest");
        // A test is run and saved as current, then passed through the controller, which records
        // PASS as the user's result.
        controller.runTestSaveResult(passed);
        controller.passCurrentTest();

        Test failed = TestFactory.createInstance("PowerButtonTest");
        controller.runTestSaveResult(failed);
        // The fail codes the test defines are passed as a set; the code of the first one is
        // compared with the first FailCode element below.
        Set<FailCode> codes = new HashSet<>(failed.getFailCodes());
        controller.failTest(failed, codes);

        TestResultContainer results = controller.getTestResultContainer();
        Document xml = parse(results.getXml());
        NodeList details = xml.getElementsByTagName("TestDetail");
        // One TestDetail per test, in the order the tests ran.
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
        // With one test passed and one failed, the report's overall result is FAIL.
        assertEquals("FAIL", json.getJSONObject("reportDetails").getString("result"));
    }

    @org.junit.Test
    public void aTabletWithoutARadioStillGivesItsResultsXml() throws Exception {
        // The phone-state permission is granted and the phone type is set to none, so the results
        // are built for a device without a radio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        controller.runTestSaveResult(TestFactory.createInstance("AudioControlTest"));
        controller.passCurrentTest();

        Document xml = parse(controller.getTestResultContainer().getXml());
        // Even without a radio the XML still holds the one test that ran.
        assertEquals(1, xml.getElementsByTagName("TestDetail").getLength());
    }

    @org.junit.Test
    public void aResultsTestInfoIsReadBackFromItsXml() throws Exception {
        TestRunController controller = ProDiagnosticsCore.getInstance().getTestRunController();
        controller.createNewTestSession();
        Test test = TestFactory.createInstance("AudioControlTest");
        controller.runTestSaveResult(test);
        // Info added while the test is current, before it is passed, is stored with its result.
        test.addTestInfo("batteryLevel", "int", "80");
        controller.passCurrentTest();

        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(controller.getTestResultContainer().getXml()));
        // The element is built on an empty DOM document; fromXml() fills it from the pull parser
        // placed at the start of the results XML.
        DeviceTestServiceElement read = new DeviceTestServiceElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
        read.fromXml(parser);
        // Results are read back keyed by test identifier, each key holding a list of results, and
        // each result holding its list of info items.
        Info info = read.getTestResultContainer().getTestResults().get("AudioControlTest").get(0).getTestInfo().get(0);
        assertEquals("batteryLevel", info.getName());
        assertEquals("80", info.getValue());
    }

    @org.junit.Test
    public void theTestPlanNamesEachTestByItsIdentifier() throws Exception {
        // The definition gives the identifier SideKeyTest to the class PowerButtonTest, and the
        // suite refers to the test by that identifier.
        ProDiagnosticsCore.getInstance().handleTestDefinition("<TestDefinitions version=\"3.1\"><Test identifier=\"SideKeyTest\">"
                + "<Classname>PowerButtonTest</Classname><TestType>POWER_BUTTON</TestType></Test></TestDefinitions>");
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection version=\"4.3\"><TestSuite name=\"keys_suite\">"
                + "<Test class=\"SideKeyTest\"/></TestSuite></TestSuiteCollection>");
        TestResultContainer results = ProDiagnosticsCore.getInstance().getTestRunController().getTestResultContainer();
        // The container of the first suite in the collection becomes the test plan.
        results.setTestPlanContainer(((TestSuite) TestSuiteCollectionManager.getInstance().getTestSuiteCollection()
                .getTestSuites().get(0)).getTestContainer());

        Document plan = parse(results.getTestPlanXml());
        // The plan names the test by its identifier, not by its class.
        assertEquals("SideKeyTest", plan.getElementsByTagName("Identifier").item(0).getTextContent());
    }
}
