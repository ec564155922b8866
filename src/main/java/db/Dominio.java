/*
 * Holds one domain's name, description and state, fixed by the constructor and readable only
 * through toString, whose text the tests compare.
 */
package db;

public class Dominio {

    private String Domain;
    private String Desc;
    private Integer state;

    public Dominio(String Domain, String Desc, Integer state) {
        this.Domain = Domain;
        this.Desc = Desc;
        this.state = state;
    }

    @Override
    public String toString() {
        return "Dominio{Domain=" + Domain + ", Desc=" + Desc + ", State=" + state + "}";
    }
}
