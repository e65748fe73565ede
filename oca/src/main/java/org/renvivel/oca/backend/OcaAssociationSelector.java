package org.renvivel.oca.backend;

/**
 * The SQL form of one select of an association rule: the WHERE and the
 * FROM clause that find the files it associates.
 */
public class OcaAssociationSelector {
    private String whereClause;
    private String fromClause;

    public OcaAssociationSelector(String whereClause, String fromClause) {
        this.whereClause = whereClause;
        this.fromClause = fromClause;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String getFromClause() {
        return fromClause;
    }
}
