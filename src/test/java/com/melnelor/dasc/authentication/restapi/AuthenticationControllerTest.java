/*
 * Drives the authentication REST endpoints end to end through MockMvc on the full application
 * context of the test profile. Each response is checked as text against the users, agent
 * relations, external identities, tickets and configs in the test database. Every request goes
 * through call, and expect and post compare the whole body with a success envelope. refusal pulls
 * out the message of a failing request, and query reads tables back over JDBC after flushing JPA
 * so that writes made by the endpoints are visible.
 */
package com.melnelor.dasc.authentication.restapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.WebApplicationContext;

/**
 * Each test runs in one transaction that Spring rolls back afterwards, so logins, extended info
 * and audit rows written by one test never reach another.
 */
@SpringBootTest
@ActiveProfiles("test")
@Transactional
class AuthenticationControllerTest {

    /**
     * Fixtures use single quotes because call turns every double quote into one; comparison is
     * exact, so the field order must match what the controller renders.
     */
    static final String ALICE = "{'guid':'u1','loginName':'alice','userName':'Alice'}";
    static final String BOB = "{'guid':'u2','loginName':'bob','userName':'Bob'}";
    static final String DAVE = "{'guid':'u4','loginName':'dave','userName':'Dave'}";

    @Autowired
    WebApplicationContext context;

    @Autowired
    JdbcTemplate jdbc;

    @PersistenceContext
    EntityManager em;

    /**
     * A new MockMvc is built for each request, and the body is decoded as UTF-8 so that the
     * non-ASCII refusal messages compare intact.
     */
    String call(HttpMethod method, String url) throws Exception {
        return MockMvcBuilders.webAppContextSetup(context).build().perform(MockMvcRequestBuilders.request(method, url))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8).replace('"', '\'');
    }

    void expect(String data, String url) throws Exception {
        // With null data the expected body has no data key, so a lookup that finds nothing must
        // answer exactly {'status':'success'}.
        assertEquals(data == null ? "{'status':'success'}" : "{'status':'success','data':" + data + "}", call(HttpMethod.GET, url));
    }

    void post(String url) throws Exception {
        assertEquals("{'status':'success'}", call(HttpMethod.POST, url));
    }

    String refusal(String url) {
        // An exception thrown by the controller comes out of perform wrapped, so its cause holds
        // the controller's message; a request that returns any body instead makes the test fail.
        return assertThrows(Exception.class, () -> post(url)).getCause().getMessage();
    }

    String query(String sql) {
        // Pushes pending JPA changes into the current transaction before the JDBC read; the list
        // prints as, for example, [T2, T4].
        em.flush();
        return jdbc.queryForList(sql, String.class).toString();
    }

    @Test
    void agentsAndGrantorsOfValidRelationsBetweenNormalUsers() throws Exception {
        // alice's relations to carol (disabled) and dave (ended) are left out
        expect("[" + BOB + "]", "/agents/getAgents?username=alice");
        // Exact matching makes order count: alice comes before dave.
        expect("[" + ALICE + "," + DAVE + "]", "/grantors/getGrantors?username=bob");
        expect("true", "/agents/existsAgent?grantorLoginname=alice&agentLoginname=bob");
        expect("false", "/agents/existsAgent?grantorLoginname=alice&agentLoginname=dave");
    }

    @Test
    void authenticateChecksThePassword() throws Exception {
        expect("true", "/authenticate?loginName=alice&loginpwd=secret");
        expect("false", "/authenticate?loginName=alice&loginpwd=wrong");
        expect("false", "/authenticate?loginName=nobody&loginpwd=secret");
    }

    @Test
    void usersByGuidAndLoginName() throws Exception {
        // Counts the occurrences of loginName: with 4 users the body splits into 5 pieces, hence
        // the minus one.
        assertEquals(4, call(HttpMethod.GET, "/users/getAll").split("loginName").length - 1);
        expect(ALICE, "/users/getUserByIdentity?identity=u1");
        expect(null, "/users/getUserByIdentity?identity=none");
        expect("true", "/users/existsUserByIdentity?identity=u1");
        expect("false", "/users/existsUserByLoginName?loginName=nobody");
    }

    @Test
    void externalIdentitiesMapToUsersAndOrgs() throws Exception {
        expect(ALICE, "/users/extends/get?dataName=wx&externalIdentity=wx-alice");
        expect(ALICE, "/users/getUserByExternalIdentity?dataName=wx&externalIdentity=wx-alice");
        expect(null, "/users/extends/get?dataName=wx&externalIdentity=none");
        // wx-hq belongs to an org, so both user lookups find no user, while the org lookup below
        // does.
        expect(null, "/users/extends/get?dataName=wx&externalIdentity=wx-hq");
        expect(null, "/users/getUserByExternalIdentity?dataName=wx&externalIdentity=wx-hq");
        expect("{'guid':'o1','name':'Head office'}", "/orgs/extends/get?dataName=wx&externalIdentity=wx-hq");
        post("/extends/add?dataName=wx&externalIdentity=wx-bob&strValue=alice");
        post("/users/addExtendedInfoByExternalIdentity?dataName=wx&externalIdentity=wx-bob&strValue=bob");
        // Only one row, holding bob, remains, so the second write for wx-bob did not add a row
        // beside the one holding alice.
        assertEquals("[bob]", query("select str_value from extended_info where subject_identity = 'wx-bob'"));
        expect(null, "/extends/delete?dataName=wx&externalIdentity=wx-bob");
        expect(null, "/users/extends/get?dataName=wx&externalIdentity=wx-bob");
    }

    @Test
    void runasOnlyAsOneselfOrANormalGrantor() throws Exception {
        // bob takes on alice's identity u1, which is allowed because alice is his grantor.
        post("/Identity/runas?currentUserLoginName=bob&switchToUserIdentity=u1");
        // acting as alice for bob, bob is the acting user
        post("/Identity/runas?currentUserLoginName=alice&originalUserLoginName=bob&switchToUserIdentity=u4");
        assertEquals("无权切换到身份：u3", refusal("/Identity/runas?currentUserLoginName=alice&switchToUserIdentity=u3"));
        // bob himself comes first, followed by his grantors in the order getGrantors gives.
        expect("[" + BOB + "," + ALICE + "," + DAVE + "]", "/Identity/getIdentities?currentUserLoginName=bob");
    }

    @Test
    void onlineUsersLogInAndOut() throws Exception {
        // Opens tickets T1 to T3 for alice and T4 and T5 for bob, then logs in with T1 again.
        for (String login : "alice&ticket=T1,alice&ticket=T2,alice&ticket=T3,bob&ticket=T4,bob&ticket=T5,alice&ticket=T1".split(",")) {
            post("/onlineUser/login?loginname=" + login);
        }
        assertEquals("用户不存在：nobody", refusal("/onlineUser/login?loginname=nobody&ticket=T6"));
        post("/onlineUser/logout?loginname=alice&ticket=T1");
        post("/onlineUser/invalid?ticket=T5&startTime=2026/12/01 10:00:00");
        assertEquals("[bob]", query("select current_user_login_name from audit_log_entity where resource_identity = 'loginExpire'"));
        post("/onlineUser/displace?loginName=alice&ticket=T2");
        // Trace: logout drops T1, invalidating T5 drops bob's ticket and logs loginExpire for him,
        // and displacing alice while keeping T2 drops T3, leaving T2 and T4.
        assertEquals("[T2, T4]", query("select ticket from online_user_entity order by ticket"));
    }

    @Test
    void permissionsAppsResourcesConfigsAndLicence() throws Exception {
        expect("[{'operationMasks':3,'resourceGuid':'res1'}]", "/permissions/getPermissions?loginName=alice");
        expect("{'guid':'app1','identity':'portal','name':'Portal'}", "/urlResource/getApp?appIdentity=portal");
        // the function whose url is no 'METHOD path' is left out
        expect("[{'guid':'f1','name':'Users','needLog':true,'url':'GET /users'}]", "/urlResource/getManagedResources?appIdentity=portal");
        expect("[]", "/urlResource/getPassedResources");
        expect("true", "/system/getBooleanConfigBooleanValueByFullMark?fullMark=sys.flag");
        expect("42", "/system/getIntegerConfigIntegerValueByFullMark?fullMark=sys.size");
        // String configs come back as JSON strings, hence the quotes; an unknown mark gives no
        // data.
        expect("'dasc'", "/system/getStringConfigStringValueByFullMark?fullMark=sys.name");
        expect(null, "/system/getStringConfigStringValueByFullMark?fullMark=none");
        expect("true", "/system/isLicenseExpired");
    }
}
