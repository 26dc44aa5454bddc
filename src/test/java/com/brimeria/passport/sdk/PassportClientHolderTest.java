/*
 * Checks that PassportClientHolder keeps the login and static hosts once the service has given
 * them, and asks the service again while it gives none. Each test points the service at its own
 * data file through a system property. That file is read on every call, so rewriting it changes
 * the next answer.
 */
package com.brimeria.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brimeria.passport.sdk.support.PassportClientHolder;
import com.brimeria.passport.stub.PassportServiceStub;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PassportClientHolderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void serve(String json) throws Exception {
        File data = new File(folder.getRoot(), "passport.json");
        Files.write(data.toPath(), json.getBytes("UTF-8"));
        System.setProperty(PassportServiceStub.DATA_PROPERTY, data.getPath());
    }

    /**
     * Runs before and after each test. The static host sits in a static field, so it is reset by
     * reflection, and the property is cleared so that other tests read the default data file
     * again.
     */
    @Before
    @After
    public void forgetDataAndStaticHost() throws Exception {
        System.clearProperty(PassportServiceStub.DATA_PROPERTY);
        Field staticHost = PassportClientHolder.class.getDeclaredField("staticHost");
        staticHost.setAccessible(true);
        staticHost.set(null, null);
    }

    @Test
    public void hostsAreKeptAfterSuccessAndAskedAgainAfterFailure() throws Exception {
        // Neither host is in the file, so both lookups give null, and the nulls are not kept.
        serve("{\"modules\":{}}");
        assertNull(PassportClientHolder.getLoginHost("hosts"));
        assertNull(PassportClientHolder.getStaticHost());

        serve("{\"staticHost\":\"http://localhost:8091\",\"modules\":{\"hosts\":{\"loginHost\":\"http://localhost:8092\"}}}");
        assertEquals("http://localhost:8092", PassportClientHolder.getLoginHost("hosts"));
        assertEquals("http://localhost:8091", PassportClientHolder.getStaticHost());

        // Changed hosts in the file go unseen, because the first values the service gave are kept.
        serve("{\"staticHost\":\"http://localhost:8093\",\"modules\":{\"hosts\":{\"loginHost\":\"http://localhost:8094\"}}}");
        assertEquals("http://localhost:8092", PassportClientHolder.getLoginHost("hosts"));
        assertEquals("http://localhost:8091", PassportClientHolder.getStaticHost());
    }
}
