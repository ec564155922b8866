package example;

import db.DBC;

/**
 * Example caller of the library: creates a domain, links an administrator to it and prints what
 * DBC reads back. It needs ../DBPissirDomain.db made from DBPissirDomain.sql (see the README).
 */
public class Example {

    public static void main(String[] args) throws Exception {
        DBC.insertDom("casa");
        DBC.insertAmministra("mario", "casa");
        System.out.println("Domain: " + DBC.getDomain("casa"));
        System.out.println("Domains administered by mario: " + DBC.getDomainsAdmin("mario"));
        // Removes the domain and mario's link again, so repeated runs start from the same rows.
        DBC.delDom("casa");
    }
}
