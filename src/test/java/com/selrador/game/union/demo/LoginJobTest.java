package com.selrador.game.union.demo;

import static org.junit.Assert.assertTrue;

import com.selrador.game.union.demo.test.TestActivity;

import org.junit.Test;

public class LoginJobTest extends JobTestBase {

    @Test
    public void accountOfTheServerLogsInThroughLoginViewAndTheGameGetsTheUnionToken() throws Exception {
        TestActivity activity = loggedInTestActivity();
        assertTrue(logOf(activity), logOf(activity).contains("token"));
    }
}
