/*
 * Runs DBC's static methods against a real SQLite file and checks what it reads back. Before every
 * test the file is deleted and rebuilt from the DBPissirDomain.sql resource, so no test sees
 * another's rows. The sql and servizi helpers open their own connection per call to seed or
 * inspect tables without going through DBC. Domain objects are compared by their toString text.
 */
package db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test runs on a fresh ../DBPissirDomain.db made from the schema on the classpath. */
class DBCTest {

    /**
     * Points at the file deleted in freshDatabase; the path is relative, so it resolves against
     * the working directory the tests run from.
     */
    private static final String URL = "jdbc:sqlite:../DBPissirDomain.db";

    @BeforeEach
    void freshDatabase() throws Exception {
        Files.deleteIfExists(Path.of("../DBPissirDomain.db"));
        String schema;
        try (InputStream in = DBCTest.class.getResourceAsStream("/DBPissirDomain.sql")) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // executeUpdate takes one statement, so the script is cut at each semicolon and
        // whitespace-only pieces, such as the text after the last one, are skipped.
        for (String statement : schema.split(";")) {
            if (!statement.isBlank()) {
                sql(statement);
            }
        }
    }

    private static void sql(String statement) throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            s.executeUpdate(statement);
        }
    }

    /**
     * Ordering by rowid gives insertion order, each row as Domain/Resource/Module, so assertions
     * check both which services exist and the order they were added.
     */
    private static List<String> servizi() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement();
             ResultSet r = s.executeQuery("SELECT Domain, Resource, Module FROM Servizi ORDER BY rowid")) {
            while (r.next()) {
                rows.add(r.getString(1) + "/" + r.getString(2) + "/" + r.getString(3));
            }
        }
        return rows;
    }

    @Test
    void insertDomStartsInStateZero() throws Exception {
        DBC.insertDom("casa");
        // A new domain has no description and state 0; the null Desc prints as the word null.
        assertEquals("Dominio{Domain=casa, Desc=null, State=0}", DBC.getDom("casa").toString());
    }

    @Test
    void getDomAndGetDomainReadTheRow() throws Exception {
        // Desc is quoted because DESC is an SQL keyword; seeding directly gives a row with all
        // three fields set.
        sql("INSERT INTO Domini (Domain, \"Desc\", State) VALUES ('casa', 'la casa', 2)");
        assertEquals("Dominio{Domain=casa, Desc=la casa, State=2}", DBC.getDom("casa").toString());
        assertEquals("Dominio{Domain=casa, Desc=la casa, State=2}", DBC.getDomain("casa").toString());
    }

    @Test
    void setStatoDomainChangesTheState() throws Exception {
        DBC.insertDom("casa");
        assertEquals(1, DBC.setStatoDomain("casa", 3));
        assertEquals("Dominio{Domain=casa, Desc=null, State=3}", DBC.getDomain("casa").toString());
    }

    @Test
    void unknownNamesGiveNullZeroAndEmptyLists() throws Exception {
        DBC.insertDom("casa");
        DBC.insertUsa("anna", "casa");
        DBC.insertAmministra("mario", "casa");
        assertNull(DBC.getDom("ufficio"));
        assertNull(DBC.getDomain("ufficio"));
        // setStatoDomain reports the number of updated rows: 0 for an unknown domain, 1 for an
        // existing one as in setStatoDomainChangesTheState.
        assertEquals(0, DBC.setStatoDomain("ufficio", 1));
        // anna is only a user and mario only an administrator, so each lookup in the other role
        // finds nothing.
        assertTrue(DBC.getDomainsAdmin("anna").isEmpty());
        assertTrue(DBC.getDomainsUser("mario").isEmpty());
    }

    @Test
    void delDomRemovesOnlyThatDomainAndItsLinks() throws Exception {
        for (String domain : List.of("casa", "ufficio")) {
            DBC.insertDom(domain);
            DBC.insertUsa("anna", domain);
            DBC.insertAmministra("mario", domain);
        }
        DBC.delDom("casa");
        assertNull(DBC.getDom("casa"));
        assertEquals("Dominio{Domain=ufficio, Desc=null, State=0}", DBC.getDom("ufficio").toString());
        assertEquals(List.of("ufficio"), DBC.getDomainsUser("anna"));
        assertEquals(List.of("ufficio"), DBC.getDomainsAdmin("mario"));
    }

    @Test
    void getDomainsAdminListsEachLinkedDomain() throws Exception {
        DBC.insertAmministra("mario", "casa");
        DBC.insertAmministra("mario", "ufficio");
        assertEquals(List.of("casa", "ufficio"), DBC.getDomainsAdmin("mario"));
    }

    @Test
    void getDomainsUserListsEachLinkedDomain() throws Exception {
        DBC.insertUsa("anna", "casa");
        DBC.insertUsa("anna", "ufficio");
        assertEquals(List.of("casa", "ufficio"), DBC.getDomainsUser("anna"));
    }

    @Test
    void moduleRegisteredTwiceIsStoredOnceWithoutError() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard error so the assertion below can require that the duplicate
        // registration prints nothing; finally restores the real stream even if a call throws.
        System.setErr(new PrintStream(printed, true));
        try {
            DBC.fillModules("clima", "win", "/clima");
            DBC.fillModules("luci", "linux", "/luci");
            DBC.fillModules("luci", "linux", "/luci");
        } finally {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
        assertEquals(List.of("clima", "luci"), DBC.getModules());
        assertEquals("[\"clima\",\"luci\"]", DBC.getAllServices().toString());
    }

    @Test
    void insertServiceAddsARowForEachMatchingHost() throws Exception {
        sql("INSERT INTO Risorse (Host, Platform) VALUES ('h1', 'linux'), ('h2', 'mac'), ('h3', 'win')");
        // With h1 linux, h2 mac and h3 win, the list linux,win matches h1 and h3, giving two rows;
        // android matches no host, so clima adds none.
        DBC.fillModules("luci", "linux,win", "/luci");
        DBC.fillModules("clima", "android", "/clima");
        DBC.insertService("casa", "luci");
        DBC.insertService("casa", "clima");
        assertEquals(List.of("casa/h1/luci", "casa/h3/luci"), servizi());
        // The three-argument form names the host outright: h2 runs mac, not android, yet the row
        // is added at the end.
        DBC.insertService("casa", "h2", "clima");
        assertEquals(List.of("casa/h1/luci", "casa/h3/luci", "casa/h2/clima"), servizi());
    }

    @Test
    void getServicesInUseByDomainNamesEachModuleOnce() throws Exception {
        DBC.insertService("casa", "h1", "luci");
        DBC.insertService("casa", "h2", "clima");
        DBC.insertService("casa", "h3", "luci");
        DBC.insertService("ufficio", "h1", "allarme");
        // luci is in use on h1 and h3 but named once, in first-use order, and ufficio's allarme is
        // left out.
        assertEquals("[\"luci\",\"clima\"]", DBC.getServicesInUseByDomain("casa").toString());
        // A domain with no services gives an empty array, not null.
        assertEquals("[]", DBC.getServicesInUseByDomain("garage").toString());
    }
}
