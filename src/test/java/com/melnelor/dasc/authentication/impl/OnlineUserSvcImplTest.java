/*
 * Integration test of the online user service against a small SSO server the test runs itself on
 * localhost. That server records each request's path and decoded body and answers with the reply a
 * test chose, so tests can check what the service sent and how it reacts to success, refusal and
 * failure. Rows and audit entries are read back through JDBC and wiped after each test.
 */
package com.melnelor.dasc.authentication.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melnelor.dasc.authentication.api.OnlineUserSvc;
import com.melnelor.dcc.security.auth.api.CurrentAction;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.dubbo.config.ReferenceConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest
@ActiveProfiles("test")
class OnlineUserSvcImplTest {

    /**
     * Shared between the server's handler thread and the tests: reply sets the next answer and
     * received keeps only the latest request.
     */
    static HttpServer sso;
    static String reply;
    static String received;

    @Autowired
    OnlineUserSvc svc;

    @Autowired
    JdbcTemplate jdbc;

    @BeforeAll
    static void startSso() throws IOException {
        sso = HttpServer.create(new InetSocketAddress("localhost", 18090), 0);
        sso.createContext("/sso/", exchange -> {
            // The form body is URL-decoded, so assertions compare plain text such as ticket=F1.
            received = exchange.getRequestURI().getPath() + " " + URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            // a null reply ends every ticket sent, an empty one is an HTTP 502
            String answer = reply != null ? reply : received.substring(received.indexOf('=') + 1);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // An empty answer becomes a 502, used to make a call fail outright.
            exchange.sendResponseHeaders(answer.isEmpty() ? 502 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        sso.start();
    }

    @AfterAll
    static void stopSso() {
        sso.stop(0);
    }

    @AfterEach
    void clean() {
        // Both tables are emptied after each test so ticket lists and audit counts start from
        // zero.
        jdbc.update("delete from online_user_entity");
        jdbc.update("delete from audit_log_entity");
    }

    /**
     * Sorted tickets as list text, e.g. [C1, C2].
     */
    String tickets() {
        return jdbc.queryForList("select ticket from online_user_entity order by ticket", String.class).toString();
    }

    int expiryAudits() {
        return jdbc.queryForObject("select count(*) from audit_log_entity where resource_identity = 'loginExpire'", Integer.class);
    }

    @Test
    void calledOverDubbo() {
        // Calls the service through the Dubbo port instead of the local bean, checking the
        // exported interface end to end.
        ReferenceConfig<OnlineUserSvc> reference = new ReferenceConfig<>();
        reference.setInterface(OnlineUserSvc.class);
        reference.setUrl("dubbo://localhost:20890");
        OnlineUserSvc remote = reference.get();
        remote.login("alice", "bob", null, null, "D1");
        remote.login("alice", null, null, null, "D2");
        // Displacing keeps only the named ticket, so D1 of the same login is gone.
        remote.displace("alice", "D2");
        assertEquals("[D2]", tickets());
        remote.logout("alice", "D2");
        remote.login("bob", null, null, null, "D3");
        // Invalidating a ticket removes its row and writes one loginExpire audit entry.
        remote.invalid("D3", new Date());
        assertEquals("[]", tickets());
        assertEquals(1, expiryAudits());
    }

    /**
     * Logs alice in under the ticket, sets the server's answer, forces logout of that row by guid
     * and returns the result text left on the action.
     */
    String forceLogout(String ticket, String answer) {
        svc.login("alice", null, null, null, ticket);
        reply = answer;
        CurrentAction action = new CurrentAction();
        svc.forceLogout(action, jdbc.queryForObject("select guid from online_user_entity where ticket = ?", String.class, ticket));
        assertEquals("/sso/forceLogout ticket=" + ticket, received);
        return action.getResult();
    }

    @Test
    void forceLogoutKeepsTheRowOnlyWhenRefused() {
        assertEquals("用户姓名:Alice, 登录名:alice", forceLogout("F1", "{'status':'success'}"));
        // a ticket that the server already ended counts as logged out
        assertEquals("用户姓名:Alice, 登录名:alice", forceLogout("F2", "{'status':'error','message':'用户已注销或已超期自动注销'}"));
        assertEquals("[]", tickets());
        // Other refusals throw with the server's message and keep the row, as does the 502 below.
        assertEquals("强制用户退出出错：ticket is required", assertThrows(RuntimeException.class,
                () -> forceLogout("F3", "{'status':'error','message':'ticket is required'}")).getMessage());
        assertThrows(RuntimeException.class, () -> forceLogout("F4", ""));
        assertEquals("[F3, F4]", tickets());
    }

    void checkLoginStatus(boolean enabled, String answer) {
        // The setting is a field of the bean itself, so it is set on the target behind any Spring
        // proxy.
        Object target = AopTestUtils.getUltimateTargetObject(svc);
        ReflectionTestUtils.setField(target, "enableCheck", enabled);
        reply = answer;
        // Cleared so that a null afterwards proves no request went out.
        received = null;
        svc.checkLoginStatus();
    }

    @Test
    void checkLoginStatusInvalidatesTheEndedTickets() {
        svc.login("alice", null, null, null, "C1");
        svc.login("bob", null, null, null, "C2");
        checkLoginStatus(false, "['C1']");
        assertNull(received);
        // An error answer invalidates nothing.
        checkLoginStatus(true, "{'status':'error'}");
        assertEquals("[C1, C2]", tickets());
        checkLoginStatus(true, "['C1']");
        // received holds only the last request, which carried C2; C1, the ticket the reply names,
        // is removed.
        assertEquals("/sso/expireCheck tickets=[\"C2\"]", received);
        assertEquals("[C2]", tickets());
        assertEquals(1, expiryAudits());
        svc.login("dave", null, null, null, "C3");
        checkLoginStatus(true, null);
        assertEquals("[]", tickets());
        // Leaves the check disabled, since the field was set on the bean shared by the test
        // context.
        checkLoginStatus(false, "[]");
    }
}
