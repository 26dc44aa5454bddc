/*
 * Drives the example app's whole Spring MVC stack through MockMvc, building a new MockMvc for each
 * test. It checks the SDK end to end: the token hand-off, pages that read SsoContext and the
 * hosts, the per-session cache, the dashboard layout, login redirects for pages and Ajax calls,
 * refusals and the two check modes. The Spring context, and with it the interceptor bean, is
 * shared by all the tests. Tests that reconfigure that bean therefore depend on restoreInterceptor
 * to set it back.
 */
package com.brimeria.passport.sdk;

import static org.hamcrest.CoreMatchers.allOf;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimeria.common.exception.BaseException;
import com.brimeria.passport.example.ExampleConfig;
import com.brimeria.passport.sdk.spring.PassportInterceptor;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The jobs, run through the example web app's Spring configuration against the stand-in
 * passport server and its data file (stubs/passport-stub.json).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = ExampleConfig.class)
public class ExampleJobsTest {

    private static final String LOGIN = "http://localhost:8090/sso?source=";

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private PassportInterceptor interceptor;
    private MockMvc mvc;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /**
     * Runs after every test, passed or failed, so that the next test again finds module demo and
     * the default check switched on.
     */
    @After
    public void restoreInterceptor() {
        interceptor.setModuleCode("demo");
        interceptor.setEnableDefaultTokenCheck(true);
    }

    /**
     * Puts the token in the cookie the interceptor reads, as a browser would send it after the
     * hand-off.
     */
    private static MockHttpServletRequestBuilder page(String url, String token) {
        return get(url).cookie(new Cookie(SsoContext.SSO_TOKEN, token));
    }

    /**
     * A refusal comes out of perform as an exception whose cause is the BaseException, and its
     * code says why, for example 403 or 500.
     */
    private int refusal(MockHttpServletRequestBuilder request) {
        Exception e = assertThrows(Exception.class, () -> mvc.perform(request));
        return ((BaseException) e.getCause()).getCode();
    }

    @Test
    public void tokenHandOffSetsTheCookieAndDropsOnlyTheTokenParameter() throws Exception {
        // A _sso_token parameter makes the interceptor store the token in a cookie at path / and
        // redirect to the same URL without that parameter.
        mvc.perform(get("/customers?_sso_token=T&a=1"))
                .andExpect(cookie().value(SsoContext.SSO_TOKEN, "T"))
                .andExpect(cookie().path(SsoContext.SSO_TOKEN, "/"))
                .andExpect(redirectedUrl("http://localhost/customers?a=1"));
        // A token in the middle: a=1&_sso_token=T&b=2 becomes a=1&b=2, and the other parameters
        // keep their order with no stray & left behind.
        mvc.perform(get("/customers?a=1&_sso_token=T&b=2")).andExpect(redirectedUrl("http://localhost/customers?a=1&b=2"));
        // When the token is the only parameter, the ? goes as well.
        mvc.perform(get("/customers?_sso_token=T")).andExpect(redirectedUrl("http://localhost/customers"));
    }

    @Test
    public void signedInPageReadsSsoContextAndTheHosts() throws Exception {
        // alice-token is a known token in the data file. Both hosts reach the template as request
        // attributes, and the login host is the one of module demo.
        mvc.perform(page("/customers", "alice-token"))
                .andExpect(status().isOk())
                .andExpect(request().attribute("staticHost", "http://localhost:8080/static"))
                .andExpect(request().attribute("loginHost", "http://localhost:8090"))
                .andExpect(content().string(allOf(containsString("<h1>Customer list</h1>"),
                        containsString("Signed in as Alice (user 1001) in module Demo."))));
    }

    @Test
    public void sessionCacheIsKeptForTheSameTokenAndReplacedForAnother() throws Exception {
        // One session shared by several requests shows what SsoAuthCache keeps: the same token
        // reuses the cached object and its menu tree, and a different token replaces the cache
        // with one for the new account.
        MockHttpSession session = new MockHttpSession();
        mvc.perform(page("/customers", "alice-token").session(session)).andExpect(status().isOk());
        SsoAuthCache first = SsoAuthCache.get(session);
        mvc.perform(page("/customers", "alice-token").session(session)).andExpect(status().isOk());
        assertSame(first, SsoAuthCache.get(session));
        assertSame(first.getMenuTree("demo"), SsoAuthCache.get(session).getMenuTree("demo"));

        mvc.perform(page("/customers", "carol-token").session(session))
                .andExpect(content().string(containsString("Signed in as Carol")));
        // Carol's token brings a new cache, and its account is user 1003.
        assertNotSame(first, SsoAuthCache.get(session));
        assertEquals("1003", SsoAuthCache.get(session).getAccount().getUserId());
    }

    @Test
    public void dashboardLayoutWrapsThePage() throws Exception {
        // On Alice's page the header names the account, and another of her modules links to its
        // own host. The menu dir Customers nests its leaf Customer list. The nav line traces the
        // current menu from its dir downwards, with > escaped as &gt;.
        mvc.perform(page("/customers", "alice-token")).andExpect(content().string(allOf(
                containsString("<span class=\"account\">Alice</span>"),
                containsString("<a href=\"http://localhost:8081/reports\">Reports</a>"),
                not(containsString(">Admin</a>")), not(containsString(">Demo</a>")),
                containsString("<li>Customers\n<ul>\n<li><a href=\"/customers\">Customer list</a>"),
                containsString("<p class=\"nav\">Customers &gt; Customer list</p>\n<h1>Customer list</h1>"))));

        // A page that skips the check still gets the layout and its stylesheet from the static
        // host, but no menu list.
        mvc.perform(get("/about")).andExpect(status().isOk()).andExpect(content().string(allOf(
                containsString("href=\"http://localhost:8080/static/dashboard.css\""),
                containsString("<main>\n<h1>About</h1>"), not(containsString("class=\"menus\"")))));
    }

    @Test
    public void missingOrUnknownTokenRedirectsToTheModulesLogin() throws Exception {
        // With no token cookie, the redirect's source is the whole request URL, query included. An
        // unknown token gets the same redirect.
        mvc.perform(get("/customers?x=1"))
                .andExpect(redirectedUrl(LOGIN + "http%3A%2F%2Flocalhost%2Fcustomers%3Fx%3D1"));
        mvc.perform(page("/customers", "forged")).andExpect(redirectedUrl(LOGIN + "http%3A%2F%2Flocalhost%2Fcustomers"));
    }

    @Test
    public void ajaxRequestGetsTheLoginUrlAsJson() throws Exception {
        // A request marked as XMLHttpRequest gets a JSON body with status 302 and the login URL
        // instead of a redirect. Its source is the Referer, the page that made the call, and not
        // the Ajax URL.
        String body = mvc.perform(get("/customers").header("X-Requested-With", "XMLHttpRequest")
                .header("Referer", "http://localhost/x")).andReturn().getResponse().getContentAsString();
        JSONObject json = JSON.parseObject(body);
        assertEquals(302, json.getIntValue("status"));
        assertEquals(LOGIN + "http%3A%2F%2Flocalhost%2Fx", json.getString("url"));
    }

    @Test
    public void moduleWithoutLoginHostFails() {
        // Under module legacy, whose login host can't be had, a request without a token fails with
        // code 500 instead of redirecting.
        interceptor.setModuleCode("legacy");
        assertEquals(500, refusal(get("/customers")));
    }

    @Test
    public void accountWithoutTheModuleIsRefused() {
        // bob-token is valid, but the answer is a 403 refusal and not a login redirect.
        assertEquals(403, refusal(page("/customers", "bob-token")));
    }

    @Test
    public void onlyTheHandlersTheModeNamesAreChecked() throws Exception {
        // With the default check on, a handler marked NoSsoAuth still opens without a token.
        mvc.perform(get("/about")).andExpect(status().isOk());

        // With the default check off, only handlers marked UseSsoAuth are checked, so customers
        // redirects to the login and about still opens.
        interceptor.setEnableDefaultTokenCheck(false);
        mvc.perform(get("/customers")).andExpect(status().is3xxRedirection());
        mvc.perform(get("/about")).andExpect(status().isOk());

        // With no module code the customers page renders without a check and shows nobody signed
        // in.
        interceptor.setModuleCode(null);
        interceptor.setEnableDefaultTokenCheck(true);
        mvc.perform(get("/customers")).andExpect(content().string(containsString("Signed in as nobody")));
    }

    @Test
    public void innerModuleChecksTheTokenOnly() throws Exception {
        // Under _INNER_MODULE the login redirect goes to a relative /sso path on this host. A
        // valid token is then enough, even Bob's, and the page has no current module and no menu
        // list.
        interceptor.setModuleCode("_INNER_MODULE");
        mvc.perform(get("/customers")).andExpect(redirectedUrl("/sso?source=http%3A%2F%2Flocalhost%2Fcustomers"));
        mvc.perform(page("/customers", "bob-token")).andExpect(content().string(allOf(
                containsString("Signed in as Bob (user 1002) in module none."), not(containsString("class=\"menus\"")))));
    }
}
