/*
 * Imports an Active Directory group in stages. It syncs the group, waits for the resulting action,
 * waits until the group can be found by name and domain, then waits until the group's users can be
 * listed. Each stage runs an inner method with one reused ParamsMap that is cleared between
 * stages, and a single response map carries data from one stage to the next. The sync and groups
 * responses are checked right away and recorded in GlobalResponseMap. The returned map and the
 * later verification belong to the site users query.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.Waiter;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class ImportGroupMethod extends WebClientAPIMethodBase {
    private final SyncActiveDirectoryGroupMethod m_syncActiveDirectoryGroupMethod = new SyncActiveDirectoryGroupMethod();
    private final GetGroupsMethod m_getGroupsMethod = new GetGroupsMethod();
    private final GetSiteUsersMethod m_getSiteUsersMethod = new GetSiteUsersMethod();

    @Override
    public String getMethodName() {
        return null;
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.domainName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.siteRole, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        // Verification goes to the site users call, whose last run produced the returned map.
        m_getSiteUsersMethod.verify();
    }

    @Override
    protected void customVerification() {
        m_getSiteUsersMethod.verify(m_verifyParams);
    }

    @Override
    protected Map<String, Object> runit() {
        ParamsMap inputParams = new ParamsMap();
        Map<String, Object> responseMap = new HashMap<>();

        // Synchronize group with active directory.
        inputParams.put(StringConstants.add_required_params, null);
        inputParams.put(StringConstants.name, m_inputParams.get(StringConstants.name));
        inputParams.put(StringConstants.domainName, m_inputParams.get(StringConstants.domainName));
        inputParams.put(StringConstants.siteRole, m_inputParams.get(StringConstants.siteRole));
        // grantLicenseMode is copied even when it was not given, so it can be null here.
        inputParams.put(StringConstants.grantLicenseMode, m_inputParams.get(StringConstants.grantLicenseMode));

        responseMap.putAll(m_syncActiveDirectoryGroupMethod.run(inputParams));

        GlobalResponseMap.addNewResponse(responseMap);

        // Verified before any waiting, so a failed sync stops the import before polling starts.
        m_syncActiveDirectoryGroupMethod.verify();

        // Await action complete.
        String timeoutString = m_inputParams.get(StringConstants.timeout);
        // A missing timeout or interval is passed on as null to AwaitActionCompleteMethod.wait.
        Long timeout = (timeoutString == null) ? null : Long.parseLong(timeoutString);

        String intervalString = m_inputParams.get(StringConstants.interval);
        Long interval = (intervalString == null) ? null : Long.parseLong(intervalString);

        // actionId comes from the sync response just merged into responseMap.
        AwaitActionCompleteMethod.wait(responseMap.get(StringConstants.actionId).toString(), timeout, interval);

        // Get group.
        inputParams.clear();
        inputParams.put(StringConstants.add_required_params, null);
        // Example: name g1 and domain d1 give the clauses name in ["g1"] and domainName in ["d1"].
        String filter = "{\"clauses\":[" +
                "{\"field\":\"name\",\"operator\":\"in\",\"values\":[\"" + m_inputParams.get(StringConstants.name) + "\"]}, " +
                "{\"field\":\"domainName\",\"operator\":\"in\",\"values\":[\"" + m_inputParams.get(StringConstants.domainName) + "\"]}" +
                "]}";
        inputParams.put(StringConstants.filter, filter);

        // Wait for the group to appear in solr.
        Waiter waiter = new Waiter();

        waiter.withTimeout(Duration.ofSeconds(60L))
                .withMessage(String.format("waiting for group to be in sync with solr."))
                .until(() -> {
                    responseMap.clear();
                    responseMap.putAll(m_getGroupsMethod.run(inputParams));
                    // "0.id" is the id of the first matching group, so polling ends as soon as any
                    // group matches.
                    return responseMap.get("0.id") != null;
                });

        GlobalResponseMap.addNewResponse("groups", responseMap);

        m_getGroupsMethod.verify();

        // Get users in group.
        inputParams.clear();
        inputParams.put(StringConstants.add_required_params, null);
        // Reads "0.id" from the groups response still held in responseMap. The users waiter below
        // clears that map, so this filter must be built first.
        filter = "{\"clauses\":[" +
                "{\"field\":\"groupIds\",\"operator\":\"has\",\"value\":\"" + responseMap.get("0.id") + "\"}" +
                "]}";
        String order = "[{\"field\":\"username\",\"ascending\":true}]";
        inputParams.put(StringConstants.filter, filter);
        inputParams.put(StringConstants.order, order);
        inputParams.put(StringConstants.solr_wait_time, "0");

        // Wait for the users in group to appear in solr.
        waiter = new Waiter();

        waiter.withTimeout(Duration.ofSeconds(20L))
                .withMessage(String.format("waiting for users in group to be in sync with solr."))
                .until(() -> {
                    responseMap.clear();
                    responseMap.putAll(m_getSiteUsersMethod.run(inputParams));
                    // Retries while userCount equals "0", for up to 20 seconds.
                    return !responseMap.get("userCount").equals("0");
                });

        GlobalResponseMap.addNewResponse("users", responseMap);

        return responseMap;
    }
}
