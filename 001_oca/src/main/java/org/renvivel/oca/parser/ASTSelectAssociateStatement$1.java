package org.renvivel.oca.parser;

/**
 * Declares no members.
 */
class ASTSelectAssociateStatement$1
{
}
