/*
 * Builds one virtual product record and appends it to state.globVirtualProducts. It starts a fresh
 * state.symtab, runs every child to fill it, then copies state.inputFileSymtab and lays the
 * child-defined keywords on top. It also adds a VIRTUAL marker and a PIPEFILE name built from
 * DP.ID and PRO.EXT.
 */
package org.renvivel.oca.parser;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public
class ASTProduct extends SimpleNode {
    public String name;

    public
    ASTProduct(int id) {
        super(id);
    }

    public
    ASTProduct(OcaParser p, int id) {
        super(p, id);
    }

    /** Accept the visitor. **/
    public
    Object
    jjtAccept(OcaParserVisitor visitor, Object data)
            throws OcaVisitorException {
        return visitor.visit(this, data);
    }

    static Logger logger = Logger.getLogger(ASTProduct.class);
    public void interpret(OCAState state) throws InterpretationException {
        logger.debug("interpret() called.");
        // A new table per product keeps keywords defined for one product from leaking into the
        // next; state.symtab still points to it after interpret returns.
        state.symtab = new Hashtable();
        int num = jjtGetNumChildren();
        for(int i=0; i<num; ++i) {
            (jjtGetChild(i)).interpret(state);
        }
        // putAll runs after the copy, so a keyword defined by a child overrides the input file's
        // value with the same name.
        Hashtable product = new Hashtable(state.inputFileSymtab);
        product.putAll(state.symtab);
        // marks the entry as a virtual product
        product.put("VIRTUAL","");

        String dpId = (String)(state.inputFileSymtab.get("DP.ID"));
        String productCategory = (String)state.symtab.get("PRO.CATG");
        // A missing PRO.CATG is only logged; the product is still built and added.
        if(productCategory == null) {
            logger.error("PRO.CATG is not defined for product "+name);
        }
        String proExt = (String)state.symtab.get("PRO.EXT");
        if(proExt == null) {
            logger.warn("PRO.EXT is not defined for product "+name);
            proExt = "0001.fits";
            product.put("PRO.EXT", proExt);
        }
        // For a DP.ID of ABC and the default extension this gives r.ABC_0001.fits.
        product.put("PIPEFILE", "r."+dpId+"_"+proExt);
        state.globVirtualProducts.add(product);
    }
}
