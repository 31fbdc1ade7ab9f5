package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;

import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** The program's own start, WebClientApi.main, gets through every call against the stand-in. */
public class WebClientApiMainTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    @Test
    public void mainRunsThrough() throws IOException {
        WebClientApi.main(new String[0]);
        // main ends by importing this user from the directory.
        FilterParams filter = new FilterParams(FilterParams.OperatorAndOr.AND,
                Arrays.asList(new FilterClause("username", FilterClause.Operator.EQUALS, "workgroupiuser")));
        assertEquals(1, WebClientUserApi.getSingletonInstance().getServerUsers(filter, null, null, 0).viewModel.totalCount.intValue());
    }
}
