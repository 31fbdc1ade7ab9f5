/*
 * Checks YamlTestRunner by running it through JUnitCore on suite folders under the yamlSuites
 * resources, chosen through the yamlTestCaseFilesLocation system property. assertRun compares the
 * run count and the sorted names of failed cases. Other tests drive TestPass filtering through the
 * VizportalApiLibConfig singleton, GlobalResponseMap reference resolution, and polling timed by a
 * log4j appender. Since the config and logger are shared across tests, every test that changes
 * them restores them in a finally block.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.common.MethodBase;
import com.elverel.vizportal.test.apiMethods.webClient.CreateNewProjectMethod;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.StandInServer;
import standin.StandInSupport;

/**
 * Runs YAML suites from src/test/resources/yamlSuites through YamlTestRunner against the stand-in.
 */
public class YamlTestRunnerTest {

    /**
     * Kept so a test can inspect the server's stored projects after a run.
     */
    private static StandInServer s_server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        s_server = StandInSupport.start();
    }

    @Test
    public void shippedExampleSuitePasses() {
        // null runs the configured folder, whose two cases must all pass.
        assertRun(run(null), 2);
    }

    @Test
    public void runsStepsVerifyMapsAndReferencesAndFailsTheFailingCases() {
        // Six cases run, and only the two named ones fail; the names are compared sorted.
        assertRun(run("runner"), 6, "UnknownMethodFails", "WrongVerifyFails");
        // Every project made by group and case setup steps, the failing case's too, was cleaned up.
        assertEquals(List.of(), s_server.getStore().list("projects", null).stream()
                .map(p -> p.get("name").asText()).filter(n -> n.startsWith("Runner")).collect(Collectors.toList()));
    }

    @Test
    public void pollsPollableMethodUntilTheExpectedValueComes() {
        // The project the step waits for is made only once the step has started polling.
        AtomicBoolean polled = new AtomicBoolean();
        // The first "Polling server" log line starts a separate thread that creates the awaited
        // project, so append returns at once and polling goes on; getAndSet makes later polling
        // lines start no further threads.
        AppenderSkeleton createLateProject = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                if (String.valueOf(event.getMessage()).startsWith("Polling server") && !polled.getAndSet(true)) {
                    new Thread(() -> new CreateNewProjectMethod().run(new HashMap<>(Map.of("name", "Late Project")))).start();
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(MethodBase.class).addAppender(createLateProject);
        try {
            assertRun(run("polling"), 1);
        } finally {
            // Removed in finally so the appender cannot fire during later tests.
            Logger.getLogger(MethodBase.class).removeAppender(createLateProject);
        }
        // Proves the value came through polling rather than on the first read.
        assertTrue(polled.get());
    }

    @Test
    public void filtersFilesAndTags() {
        VizportalApiLibConfig config = VizportalApiLibConfig.getInstance();
        String shipped = config.getYamlTestCaseFilesLocation();
        config.setYamlTestCaseFilesLocation(suites("filters"));
        try {
            // With no filters all four cases are listed, each named file:case.
            assertEquals(List.of("Alpha:Firefox", "Alpha:Plain", "Alpha:Smoke", "Beta:BetaCase"), caseNames());
            // Include patterns are regular expressions, hence the escaped dot.
            config.setYamlIncludeTestFiles(Set.of("Alpha\\.yml"));
            assertEquals(List.of("Alpha:Firefox", "Alpha:Plain", "Alpha:Smoke"), caseNames());
            config.setYamlIncludeTestFiles(Set.of());
            // The include set was emptied first, so this shows the exclude filter on its own.
            config.setYamlExcludeTestFiles(Set.of("^beta$"));
            assertEquals(List.of("Alpha:Firefox", "Alpha:Plain", "Alpha:Smoke"), caseNames());
            config.setYamlExcludeTestFiles(Set.of());
            config.setYamlIncludeTestTags(Set.of("smoke"));
            assertEquals(List.of("Alpha:Smoke"), caseNames());
            // Tag filters are cleared with null, while the file filters above are cleared with an
            // empty set.
            config.setYamlIncludeTestTags(null);
            // Excluding the smoke tag and the key-value tag "browser = firefox" removes Smoke and
            // Firefox, leaving Plain and BetaCase.
            config.setYamlExcludeTestTags(Set.of("smoke", "browser = firefox"));
            assertEquals(List.of("Alpha:Plain", "Beta:BetaCase"), caseNames());
        } finally {
            config.setYamlIncludeTestFiles(Set.of());
            config.setYamlExcludeTestFiles(Set.of());
            config.setYamlIncludeTestTags(null);
            config.setYamlExcludeTestTags(null);
            config.setYamlTestCaseFilesLocation(shipped);
        }
    }

    @Test
    public void resolvesEveryGlobalReferenceInText() {
        LocalResponseMap responses = new LocalResponseMap();
        responses.addNewResponse(Map.<String, Object>of("id", "1", "id2", "2", "a", "A", "b", "B"));
        // References resolve only while a local response map is pushed; it is popped in finally so
        // later tests see none.
        GlobalResponseMap.pushLocalResponseMap(responses);
        try {
            // Every occurrence is replaced, inside quotes, between spaces, and repeated:
            // "[G:a,G:a]" becomes "[A,A]".
            assertEquals("[\"1\",\"2\"]", GlobalResponseMap.resolveInnerReferences("[\"G:id\",\"G:id2\"]"));
            assertEquals("A B", GlobalResponseMap.resolveInnerReferences("G:a G:b"));
            assertEquals("[A,A]", GlobalResponseMap.resolveInnerReferences("[G:a,G:a]"));
        } finally {
            GlobalResponseMap.popLocalResponseMap();
        }
    }

    @Test
    public void missingFolderGivesNoCases() {
        // A missing folder yields an empty list rather than an error.
        assertEquals(List.of(), new TestPass("/no/such/folder", Set.of(), Set.of()).getAllTests());
    }

    /** Runs YamlTestRunner as JUnitCore does, on a folder of yamlSuites or, for null, the configured one. */
    private static Result run(String folder) {
        String shipped = VizportalApiLibConfig.getInstance().getYamlTestCaseFilesLocation();
        // The runner reads its folder from the system property, so it is set only when a folder is
        // named.
        if (folder != null) {
            System.setProperty("yamlTestCaseFilesLocation", suites(folder));
        }
        try {
            return JUnitCore.runClasses(YamlTestRunner.class);
        } finally {
            // The property is cleared and the location read before the run put back, so later
            // tests see the configured folder.
            System.clearProperty("yamlTestCaseFilesLocation");
            VizportalApiLibConfig.getInstance().setYamlTestCaseFilesLocation(shipped);
        }
    }

    private static void assertRun(Result result, int count, String... failedCases) {
        assertEquals(count, result.getRunCount());
        // JUnit names each case like run[WrongVerifyFails]; the regex strips "run[" and the
        // closing "]".
        assertEquals(List.of(failedCases), result.getFailures().stream()
                .map(Failure::getDescription).map(d -> d.getMethodName().replaceAll("^run\\[|\\]$", ""))
                .sorted().collect(Collectors.toList()));
    }

    private static List<String> caseNames() {
        // Builds the pass from the current config, so it reflects whatever filters the calling
        // test set.
        return TestPass.createTestPass().stream().map(TestCase::getFullName).collect(Collectors.toList());
    }

    private static String suites(String folder) {
        return YamlTestRunnerTest.class.getResource("/yamlSuites/" + folder).getPath();
    }
}
