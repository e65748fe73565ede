package org.renvivel.oca.backend;

/**
 * Visitor of association blocks, e.g. a writer of one file format.
 *
 * @see ABFileWriter
 * @see RBFileWriter
 */
public interface ABVisitor {
    public void visit(AssociationBlock ab) throws ABVisitorException;
}
