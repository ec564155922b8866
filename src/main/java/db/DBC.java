/*
 * Static data-access helpers over one SQLite file, opened by a path relative to the working
 * directory. They cover domains (Domini), the users who administer (Amministra) or use (Usa) a
 * domain, the available modules (Moduli), and the placement of modules on hosts (Servizi). Each
 * method opens its own connection, runs one or a few prepared statements, and closes the
 * connection in a finally block, so calls share no connection or state. SQLExceptions raised in
 * the bodies are caught rather than thrown: lookups then return null, or 0 for setStatoDomain. The
 * two-argument insertService ties modules to hosts: it splits the module's requirements, finds the
 * hosts in Risorse whose Platform matches each one, and writes one Servizi row per host through
 * the three-argument overload.
 */
package db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no fields, so its methods depend only on their arguments and the database file, and they
 * can be called in any order.
 */
public class DBC {

    /**
     * Finds a domain by exact name and maps its row to a Dominio, or returns null when no row
     * matches or the query fails. The loop returns on the first row, so if duplicates exist only
     * the first one the driver yields is used. The finally block still closes the connection after
     * that early return.
     */
    public static Dominio getDom(String domain) throws SQLException {
        Connection c = null;
        try {

            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: getDom");

            PreparedStatement select = c.prepareStatement("SELECT * FROM Domini WHERE Domain = ?");
            select.setString(1,domain);
            ResultSet resultSet = select.executeQuery();
            // iterate the results
            while (resultSet.next()) {
                System.out.println("getDomWhile");
                String Domain = resultSet.getString("Domain");
                String Desc = resultSet.getString("Desc");
                // getInt yields 0 for an SQL NULL, so a missing State arrives here as 0, not as a
                // null Integer.
                Integer state = resultSet.getInt("State");
                Dominio dominio= new Dominio(Domain,Desc,state);
                System.out.println(dominio.toString());
                return dominio;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes the domain row, then its Usa links, then its Amministra links. Under JDBC's default
     * auto-commit each statement commits on its own, so if a later delete fails the earlier ones
     * stay done. A name that does not exist simply affects zero rows. Servizi rows for the domain
     * are not removed by this method.
     */
    public static void delDom(String domain) throws SQLException {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: delDom");

            PreparedStatement delete = c.prepareStatement("DELETE FROM Domini WHERE Domain = ?");
            delete.setString(1,domain);
            delete.executeUpdate();
            PreparedStatement delete2 = c.prepareStatement("DELETE FROM Usa WHERE Domain = ?");
            delete2.setString(1,domain);
            delete2.executeUpdate();
            PreparedStatement delete3 = c.prepareStatement("DELETE FROM Amministra WHERE Domain = ?");
            delete3.setString(1,domain);
            delete3.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a domain with State 0 and no Desc, so Desc takes the column's default. SQLite binds the
     * numbered placeholders ?1 and ?2 to indexes 1 and 2. A constraint failure such as a duplicate
     * name is only printed, so the caller cannot tell it from success.
     */
    public static void insertDom(String domainName) throws SQLException, JSONException {
        // variable declarations
        Connection c = null;
        // Starting state for every new domain; setStatoDomain is the method that changes it later.
        int stato = 0;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established - insertDom");
            PreparedStatement insert = c.prepareStatement("INSERT INTO Domini (Domain, State) VALUES (?1,?2)");
            insert.setString(1, domainName);
            insert.setInt(2, stato);
            insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the names of the domains the user administers, from Amministra. With no matches it
     * returns an empty list; null comes back only when an SQL error occurred, so callers must
     * handle both cases.
     */
    public static ArrayList<String> getDomainsAdmin(String user) throws SQLException, JSONException {
        Connection c = null;
        try {

            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: getDomainsAdmin");

            PreparedStatement select = c.prepareStatement("SELECT * FROM Amministra WHERE User = ?");
            select.setString(1,user);
            ResultSet resultSet = select.executeQuery();
            System.out.println("DOMSADMIN1");
            ArrayList<String> domains = new ArrayList<>();
            // iterate the results
            while (resultSet.next()) {
                System.out.println("DOMSADMIN12");
                String domain=resultSet.getString("Domain");
                domains.add(domain);
            }
            // Returning from inside try still runs the finally block, so the connection is closed
            // after the list is built.
            return domains;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as getDomainsAdmin, but it reads the Usa table: an empty list means no domains,
     * and null means a failed query.
     */
    public static ArrayList<String> getDomainsUser(String user) throws SQLException, JSONException {
        Connection c = null;
        try {

            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: getDomainsUser");

            PreparedStatement select = c.prepareStatement("SELECT * FROM Usa WHERE User = ?");
            select.setString(1,user);
            ResultSet resultSet = select.executeQuery();
            System.out.println("DOMSUSER1");
            ArrayList<String> domains = new ArrayList<>();
            // iterate the results
            while (resultSet.next()) {
                System.out.println("DOMSUSER12");
                String domain=resultSet.getString("Domain");
                domains.add(domain);
            }
            return domains;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses the same query and row mapping as getDom but prints less. It returns the first matching
     * Dominio, or null when nothing matches or an error occurs.
     */
    public static Dominio getDomain(String domainName) throws SQLException, JSONException {
        Connection c = null;
        try {

            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: getDomains");

            PreparedStatement select = c.prepareStatement("SELECT * FROM Domini WHERE Domain = ?");
            select.setString(1,domainName);
            ResultSet resultSet = select.executeQuery();
            System.out.println("DOMSADMIN1");
            // iterate the results
            while (resultSet.next()) {
                System.out.println("DOMSADMIN12");
                String Domain = resultSet.getString("Domain");
                String Desc = resultSet.getString("Desc");
                Integer state = resultSet.getInt("State");
                Dominio dominio= new Dominio(Domain,Desc,state);
                return dominio;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Registers a module with its requirements string and path. insertService later splits
     * Requirements on commas, so "a,b" is read as the two platform requirements a and b.
     */
    public static void fillModules(String Module,String Requirements,String Path) throws SQLException, JSONException {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: ---fillModules---");
            PreparedStatement insert = c.prepareStatement("INSERT INTO Moduli (Module, Requirements, Path) VALUES (?,?,?);");

            insert.setString(1, Module);
            insert.setString(2, Requirements);
            insert.setString(3, Path);
            insert.executeUpdate();
        } catch (SQLException e) {
            // a module that is already present is silently ignored
            if(e.getMessage().contains("SQLITE_CONSTRAINT_PRIMARYKEY")){
            } else
                e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists every Module value in the order the driver returns it, keeping duplicates;
     * getAllServices removes them. The list is empty when the table is empty and null on error.
     */
    public static ArrayList<String> getModules() throws SQLException, JSONException {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: getDomains");

            PreparedStatement statement=c.prepareStatement("SELECT * FROM Moduli");
            ResultSet resultSet = statement.executeQuery();

            System.out.println("DOMSADMIN1");
            ArrayList<String> moduli = new ArrayList<>();
            // iterate the results
            while (resultSet.next()) {
                System.out.println("GETMODULI2");
                String module=resultSet.getString("Module");
                moduli.add(module);
            }
            return moduli;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Records the user as an administrator of the domain. No check is made here that the domain
     * exists in Domini, and an insert failure is only printed.
     */
    public static void insertAmministra(String Amministratore,String domainName) throws SQLException, JSONException {
        // create a database connection
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established - insertAmministra");
            PreparedStatement insert = c.prepareStatement("INSERT INTO Amministra (User, Domain) VALUES (?1,?2)");
            insert.setString(1, Amministratore);
            insert.setString(2, domainName);
            insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records that the user uses the domain. It has the same unchecked, print-only failure
     * handling as insertAmministra.
     */
    public static void insertUsa(String user,String domainName) throws SQLException, JSONException {
        // create a database connection
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established - insertUsa");
            PreparedStatement insert = c.prepareStatement("INSERT INTO Usa (User, Domain) VALUES (?1,?2)");
            insert.setString(1, user);
            insert.setString(2, domainName);
            insert.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one Servizi row saying the module runs on that host for the domain, with the host
     * stored in the Resource column. The two-argument overload calls this once per host, and each
     * call opens and closes its own connection.
     */
    public static void insertService(String domain,String host, String service)throws JSONException  {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: ---insertService---");
            PreparedStatement insert = c.prepareStatement("INSERT INTO Servizi (Domain, Resource, Module) VALUES (?1,?2,?3)");
            insert.setString(1, domain);
            insert.setString(2, host);
            insert.setString(3, service);
            insert.executeUpdate();
            System.out.println("insertService is done");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Worked example: if the module's Requirements is "p1,p2", and Risorse has two hosts with
     * Platform p1 and one with p2, then hosts holds three entries and three Servizi rows are
     * written. With no Moduli row for the module, Requirements stays empty and nothing is
     * inserted.
     */
    public static void insertService(String domain,String service) throws JSONException {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: ---insertServiceLow---");
            PreparedStatement select = c.prepareStatement("SELECT Requirements FROM Moduli WHERE Module = ?1");
            select.setString(1,service);
            ResultSet resultSet = select.executeQuery();
            ArrayList<String> Requirements = new ArrayList<>();
            while (resultSet.next()) {
                String requirements=resultSet.getString("Requirements");
                // split does not trim, so a requirement written as " p2" would not match a
                // Platform of "p2". Several Moduli rows for the same module would all add their
                // parts to the list.
                Requirements.addAll(Arrays.asList(requirements.split(",")));
            }
            ArrayList<String> hosts = new ArrayList<>();
            // A host that matches two requirements is added twice, so it gets two insert attempts.
            for (String requirement: Requirements) {

                // Prepared once per requirement, so a requirement that matches no Platform
                // contributes no hosts.
                PreparedStatement select2 = c.prepareStatement("SELECT Host FROM Risorse WHERE Platform = ?1");
                select2.setString(1,requirement);
                ResultSet resultSet2 = select2.executeQuery();
                while (resultSet2.next()) {
                    hosts.add(resultSet2.getString("Host"));
                }
            }
            // The lookup connection is closed before the inserts, so at most one connection is
            // open at a time. The later close in finally hits an already closed connection, which
            // JDBC allows and ignores.
            c.close();
            //per ogni host contenuto nell'array
            for (String host: hosts) {
                insertService(domain,host,service);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Collects the distinct module names placed on any host of the domain, in first-seen order.
     * One module can have a row for each of several hosts, so duplicates are removed. It returns
     * an empty array when there are no rows and null on error.
     */
    public static JSONArray getServicesInUseByDomain(String domainName) throws SQLException, JSONException {
        Connection c = null;
        try {

            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: getServicesByDomain");

            PreparedStatement select = c.prepareStatement("SELECT Module FROM Servizi WHERE Domain = ?");
            System.out.println("SELECT Module FROM Servizi WHERE Domain = "+domainName);
            select.setString(1,domainName);
            ResultSet resultSet = select.executeQuery();
            System.out.println("GETSERVICES");
            ArrayList<String> modules = new ArrayList<>();
            JSONArray jArray=new JSONArray();
            // iterate the results
            while (resultSet.next()) {
                System.out.println("GETSERVICESWHILE");
                String Module = resultSet.getString("Module");
                // The ArrayList works as a membership check, so for each module name only its
                // first occurrence reaches the JSON array.
                if (!modules.contains(Module)) {
                    modules.add(Module);
                    jArray.put(Module);
                }
                System.out.println(Module);
            }
            return jArray;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the distinct Module names of all registered modules as a JSONArray, in first-seen
     * order, or null on error. A plain Statement is enough here because the query takes no
     * parameters.
     */
    public static JSONArray getAllServices() {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: getAllServices");

            Statement statement=c.createStatement();
            ResultSet resultSet = statement.executeQuery("SELECT Module FROM Moduli");
            ArrayList<String> modules = new ArrayList<>();
            JSONArray jArray=new JSONArray();
            // iterate the results
            while (resultSet.next()) {
                String Module = resultSet.getString("Module");
                if (!modules.contains(Module)) {
                    modules.add(Module);
                    jArray.put(Module);
                }
            }
            return jArray;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sets a domain's State and returns how many rows were updated: 1 for an existing unique
     * domain, 0 when the name is absent. The result is also 0 after an SQL error, so a missing
     * domain and a failure look the same to the caller.
     */
    public static int setStatoDomain(String Domain,int stato) {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:sqlite:../DBPissirDomain.db");
            System.out.println("Connection to SQLite has been established: setStatoDomain");
            PreparedStatement statement = c.prepareStatement("UPDATE Domini SET State = ? WHERE Domain = ?");
            statement.setInt(1,stato);
            statement.setString(2,Domain);

            // The update count is returned from inside try, and the finally block closes the
            // connection once the count has been computed.
            return statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

}
