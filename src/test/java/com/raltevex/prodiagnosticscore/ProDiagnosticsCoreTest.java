/*
 * Checks how ProDiagnosticsCore takes in its configuration. The shipped configuration must load at
 * start and be complete. A newly handled suite collection or audit category set must replace the
 * current one and survive restartProgram, which keeps files and preferences but drops every
 * singleton. A document that fails to parse must leave the current collection in place. Each check
 * re-reads the managers through getInstance, because a restart replaces them.
 */
package com.raltevex.prodiagnosticscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltevex.prodiagnosticscore.framework.configuration.FailCodesManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestDefinitionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestSuiteCollectionManager;
import com.raltevex.prodiagnosticscore.framework.configuration.UserAuditCategoriesManager;
import com.raltevex.prodiagnosticscore.framework.test.TestDefinition;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuite;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.TestSuiteCollection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProDiagnosticsCoreTest {

    /**
     * Before each test it points every service address at a closed local port; after each test it
     * stops any running test and drops the singletons, so every test begins with a freshly started
     * program.
     */
    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * The name and test are pasted into the XML as they are, so callers pass plain identifiers; a
     * quote or angle bracket would make the document malformed.
     */
    private static String suites(String name, String test) {
        return "<TestSuiteCollection name=\"root\"><TestSuite name=\"" + name + "\"><Test class=\"" + test
                + "\"/></TestSuite></TestSuiteCollection>";
    }

    /**
     * Looked up afresh on every call instead of kept in a field, because restartProgram drops the
     * manager and a held collection would belong to the program before the restart.
     */
    private static TestSuiteCollection collection() {
        return TestSuiteCollectionManager.getInstance().getTestSuiteCollection();
    }

    @Test
    public void theApplicationStartsTheCoreWithTheShippedConfiguration() {
        assertNotNull(collection().getTestSuite("checkup_suite"));
        assertNotNull(collection().getTestSuite("certification_suite"));
        assertTrue(FailCodesManager.getInstance().getFailCodesForTest("PowerButtonTest").size() > 0);
        // The identifier is the assertion message, so a definition that TestFactory cannot build
        // is named in the failure.
        for (TestDefinition definition : TestDefinitionsManager.getInstance().getTestDefinitions()) {
            assertNotNull(definition.getIdentifier(), TestFactory.createInstance(definition.getIdentifier()));
        }
        // Cross-checks the other way: every identifier that a shipped suite names must resolve to
        // a definition.
        for (TestSuite suite : collection().getTestSuites()) {
            for (String identifier : suite.getTests()) {
                assertNotNull(suite.getName() + " names " + identifier, TestFactory.getTestDefinition(identifier));
            }
        }
    }

    @Test
    public void aNewConfigurationReplacesTheShippedOneAndTheEarlierOneComesBack() {
        ProDiagnosticsCore core = ProDiagnosticsCore.getInstance();
        core.handleTestSuites(suites("first_suite", "PowerButtonTest"));
        assertNotNull(collection().getTestSuite("first_suite"));
        // Handling a collection replaces the whole shipped one rather than merging into it.
        assertNull(collection().getTestSuite("checkup_suite"));

        // Only a stored copy can bring first_suite back here, since the restart rebuilt every
        // manager.
        TestEnvironment.restartProgram();
        assertNotNull(collection().getTestSuite("first_suite"));

        ProDiagnosticsCore.getInstance().handleTestSuites(suites("second_suite", "AudioControlTest"));
        assertNull(collection().getTestSuite("first_suite"));
        // A different configuration handled after the restart raises the mismatch flag.
        assertTrue(ProDiagnosticsCore.getInstance().isConfigurationsMismatch());

        // the earlier configuration's digest comes back: its stored copy is restored
        ProDiagnosticsCore.getInstance().handleTestSuites(suites("first_suite", "PowerButtonTest"));
        assertNotNull(collection().getTestSuite("first_suite"));
        TestEnvironment.restartProgram();
        assertNotNull(collection().getTestSuite("first_suite"));
    }

    @Test
    public void theEarlierAuditCategoriesComeBackAfterARestart() {
        // The two sets differ in name, threshold and restart flag, so either one can be told apart
        // after a restart.
        String first = "{\"userAuditCategories\":[{\"name\":\"A\",\"auditThreshold\":0.25,\"restartTestSuiteOnFailedAudit\":true}]}";
        String second = "{\"userAuditCategories\":[{\"name\":\"B\",\"auditThreshold\":0.5,\"restartTestSuiteOnFailedAudit\":false}]}";
        ProDiagnosticsCore.getInstance().handleUserAuditCategories(first);
        TestEnvironment.restartProgram();

        ProDiagnosticsCore.getInstance().handleUserAuditCategories(second);
        assertTrue(ProDiagnosticsCore.getInstance().isConfigurationsMismatch());
        assertNotNull(UserAuditCategoriesManager.getInstance().getUserAuditCategoryWithName("B"));

        ProDiagnosticsCore.getInstance().handleUserAuditCategories(first);
        TestEnvironment.restartProgram();
        // A delta of 0 is enough because 0.25 is exact in binary, so a restored value either
        // matches or is wrong.
        assertEquals(0.25, UserAuditCategoriesManager.getInstance().getUserAuditCategoryWithName("A").getAuditThreshold(), 0);
    }

    @Test
    public void aConfigurationWithAnErrorIsReportedAndNotApplied() {
        // Both elements are left unclosed, so parsing fails; the shipped suites must stay in
        // effect.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuiteCollection><TestSuite name=\"broken\">");
        assertNotNull(TestSuiteCollectionManager.getInstance().getParsingError());
        assertNotNull(collection().getTestSuite("checkup_suite"));

        TestEnvironment.restartProgram();
        // The broken document was not stored either, so the restart cannot bring it back.
        assertNull(collection().getTestSuite("broken"));
        assertNotNull(collection().getTestSuite("checkup_suite"));
    }

    @Test
    public void aDocumentWithoutASuiteCollectionIsReportedAndNotApplied() {
        // The XML is well formed but its root is TestSuites, not TestSuiteCollection, and this is
        // still reported as a parsing error.
        ProDiagnosticsCore.getInstance().handleTestSuites("<TestSuites><TestSuite name=\"other\"/></TestSuites>");
        assertNotNull(TestSuiteCollectionManager.getInstance().getParsingError());
        assertNotNull(collection().getTestSuite("checkup_suite"));
    }
}
