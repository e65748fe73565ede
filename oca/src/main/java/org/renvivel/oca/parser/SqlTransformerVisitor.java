package org.renvivel.oca.parser;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.OcaAssociationSelector;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fitsmapper.DbFitsMapper;
import org.renvivel.oca.fitsmapper.DbFitsMapperException;
import org.renvivel.oca.properties.OCAProperties;
import org.renvivel.oca.properties.OCAPropertiesException;

/**
 * Visitor to transform conditional and action specification clauses into SQL.
 */

public class SqlTransformerVisitor implements OcaParserVisitor {
    
    /** the current instrument name */
    private String instrument = "";
    
    /**
     *  the WHERE clause for the conditional clause of the rule that the visitor
     *  is examining.
     */
    private StringBuffer whereClause = new StringBuffer();
    
    /**
     *  the part of the SELECT clause identifying the tables needed to evaluate
     *  the rule.
     */
    private StringBuffer fromClause = new StringBuffer();
    
    /** the tables needed to evaluate the rule. */
    private TreeSet tableCorpus = new TreeSet();
    
    /** meta-keywords in the action specification clause. */
    private Hashtable metaKeywords = new Hashtable();
    
    /** columns defined in the MATCH clause of a recipe */
    private Vector groupByColumns = new Vector();

    /** name of the action associated to the recipe */
    private String actionName = "";
    
    /** mapper of keywords in FITS to columns in the database. */
    private DbFitsMapper mapper;
    
    /* utility flag: while set, constants are returned instead of being
     written into the WHERE clause */
    private boolean inASTAssignment;
    
    /* name of the property that provides the name of the class table.
     */
    private final static String tempTableProperty = "DB_CLASS_TABLE_NAME";
    
    /** reference to OCA properties. */
    OCAProperties properties = OCAProperties.getInstance();
    
    /** this class logger */
    static Logger logger = Logger.getLogger(SqlTransformerVisitor.class);
    
    /** 
     * Construct a SqlTransformerVisitor to create SQL code that selects
     * files related to the input table.
     *
     * @param instrument the name of the instrument whose data are being
     *                   classified.
     * @param mapper     mapper of FITS keywords to database columns.
     */
    public SqlTransformerVisitor (String instrument,
                                  DbFitsMapper mapper)
        {
            // Both arguments feed every mapper lookup, so nulls are rejected here rather than
            // later during traversal.
            if ( null == instrument )
                throw new IllegalArgumentException("null instrument");
            
            if ( null == mapper )
                throw new IllegalArgumentException("null mapper");
            
            this.instrument = instrument;
            this.mapper     = mapper;
        }

    /**
     * Return the WHERE clause corresponding to the parsed action specification
     * clause.
     *
     * @return the WHERE clause.
     */
    
    public String getWhereClause()
        {
            // Each statement visit replaces the buffer, so this reflects only the most recently
            // visited statement.
            return whereClause.toString();
        }
    
    /**
     * Return the FROM SELECT clause corresponding to the parsed action 
     * specification clause.
     *
     * @return the FROM clause.
     */
    
    public String getFromClause()
        {
            return fromClause.toString();
        }
    
    /**
     * Return all meta-keywords defined in the action specification clause.<p>
     * The keys of the returned Map are meta-keywords in Strings, the values are
     * Objects of different types depending on the meta-keyword type.
     */
    
    public Map getMetaKeywords()
        {
            // This returns the live table. It is replaced when the next IF statement is visited.
            return metaKeywords;
        }
    
    /**
     * Parse grouping keywords and associate them to their tables and columns.
     */
    
    private void updateGroupByInfo(String[] gbks) 
        throws OcaVisitorException
        {
            if (gbks == null ) return;
            
            for (int i = 0; i < gbks.length; i++) {
                String name        = gbks[i];
                
                // The formatted name is tried first. The raw name is used only if a mapper lookup
                // on the formatted one throws.
                String canonicalName =
                    TypedHeaderCard.formatKey(name, TypedHeaderCard.LONG_SPACED);
                try {
                    tableCorpus.add(mapper.getTable(instrument,
                                                    canonicalName));
                    groupByColumns.add(mapper.getTableAndColumn(instrument, 
                                                                canonicalName));
                }
                catch(DbFitsMapperException outerException) {
                    // fall back to the unformatted keyword name
                    try {
                        // A table already found under the formatted name stays in tableCorpus even
                        // when the column lookup failed and this fallback runs.
                        tableCorpus.add(mapper.getTable(instrument, name));
                        groupByColumns.add(mapper.
                                           getTableAndColumn(instrument, 
                                                             name));
                    }
                    catch (DbFitsMapperException innerException) {
                        // OK, we give up.
                        throw new OcaVisitorException(innerException);
                    }
                }
            }
        }/*updateGroupByInfo()*/
    
    /**
     * return the list of columns defined in MATCH clause of a recipe.
     */
    
    public String[] getGroupByColumns()
        throws OcaVisitorException
        {
            // This copies the columns into a new array, so callers cannot change the internal
            // vector through it.
            String[] groupByColumnArray = 
                new String[groupByColumns.size()];
            
            for (int i = 0; i < groupByColumns.size(); i++)
                groupByColumnArray[i] = 
                    (String) groupByColumns.elementAt(i);
            
            return groupByColumnArray;
        }
    
    /**
     * This method should never be called!
     */
    
    public Object visit (SimpleNode       node,
                         Object           data)
        throws OcaVisitorException
        {
            // Every concrete node type has its own overload, so reaching this one means a node
            // type with no translation.
            throw new OcaVisitorException("this method should never be called");
        }//visit()

    /**
     * This does not descend into the children.
     */
    public Object visit(ASTStart                  node,
                        Object                    data)
        {
            return null;
        }
    
    public Object visit(ASTIfStatement            node,
                        Object                    data)
        throws OcaVisitorException
        {
            // Each rule starts from empty clauses and a fresh table set, so output from an earlier
            // statement never leaks into this one.
            whereClause = new StringBuffer("");
            fromClause  = new StringBuffer("");
            tableCorpus = new TreeSet();
            
            // The class table is seeded before the children run, so the corpus always holds at
            // least one table. That is why the FROM list is never empty and the trailing comma
            // check below always finds a character.
            try {
                tableCorpus.add(properties.getProperty(tempTableProperty));
            }
            catch(OCAPropertiesException e) {
                throw new OcaVisitorException(e);
            }
            
            // The map is replaced, not cleared, so a map returned earlier by getMetaKeywords()
            // keeps its old entries.
            metaKeywords = new Hashtable();
            
            node.childrenAccept(this, data);
            
            
            // The TreeSet keeps each table once and in sorted order, and consecutive tables are
            // chained on dp_id. For tables A, B and C this gives FROM "A,B,C" and appends " and
            // A.dp_id = B.dp_id and B.dp_id = C.dp_id" after the condition text written by the
            // children, which is put in parentheses where it is an or, so that the joins bind
            // to the whole condition.
            Object[] t = tableCorpus.toArray();
            if (node.jjtGetChild(0) instanceof ASTLogicalOr && t.length > 1)
                whereClause.insert(0, '(').append(')');
            
            // list all tables and join them on dp_id
            for (int i = 0; i < t.length; i++) {
                fromClause.append(t[i] + ",");
                if (i + 1 < t.length)
                    whereClause.append(
                                       " and " + 
                                       t[i]    + 
                                       ".dp_id = " +
                                       t[i + 1] + 
                                       ".dp_id");
            }
            
            // The loop leaves a comma after the last table; it is cut here.
            if ( fromClause.charAt (fromClause.length() - 1) == ',')
                fromClause.setLength(fromClause.length() - 1); 
            
            return null;
        }//visit(ASTIfStatement)
    
    public Object visit(ASTExecute               node,
                        Object                   data)
        {
            // A later EXECUTE node overwrites an earlier name.
            actionName = node.name;
            return null;
        }//visit (ASTExecute)
    
    public Object visit(ASTActionRule             node,
                        Object                    data)
        throws OcaVisitorException
        {
            // default values
            Integer minRet = Integer.valueOf(1);
            Integer maxRet = Integer.valueOf(1);
            
            // An action rule without children is rejected before any selector is built.
            if ( null == node.children )
                throw new RuntimeException("empty action rule");
            
            int nrAsc = 0;
            // Sized for the worst case, where every child is a SELECT ASSOCIATE. It is trimmed
            // below to the number actually found.
            OcaAssociationSelector[] selectorArray =
                new OcaAssociationSelector[node.children.length];
            
            for(int i=0; i < node.children.length; i++)
                {
                    Node child = node.children[i];
                    
                    // Matching is on the exact runtime class, so subclasses of these node types
                    // fall through to the final else.
                    if ( child.getClass() == ASTMinRet.class )
                        {
                            minRet = (Integer) child.jjtAccept(this, data);
                            logger.
                                debug("min_ret = " + minRet);
                        }
                    else if ( child.getClass() == ASTMaxRet.class )
                        {
                            maxRet = (Integer) child.jjtAccept(this, data);
                            logger.debug("max_ret = " + maxRet);
                        }
                    else if ( child.getClass() == ASTSelectAssociateStatement.class )
                        {
                            selectorArray[nrAsc++] =
                                (OcaAssociationSelector)
                                child.jjtAccept(this, data);
                            logger.debug("select association");
                        }
                    else
                        logger.debug(child.getClass());
                }
            
            // For example, four children made of one MIN_RET, one MAX_RET and two associate
            // statements give an array of length 2, in source order.
            OcaAssociationSelector[] r = 
                new OcaAssociationSelector[nrAsc];
            
            System.arraycopy(selectorArray, 0, r,  0,  nrAsc);
            return r;
        }//visit (ASTActionRule)
    
    public Object visit(ASTMinRet                 node,
                        Object                    data)
        {
            return node.value;
        }
    
    public Object visit(ASTMaxRet                 node,
                        Object                    data)
        {
            return node.value;
        }

    public Object visit(ASTRecipe                 node,
                        Object                    data) 
        {
            return null;
        }
    
    public Object visit(ASTProduct node, Object data) 
        {
            return null;
        }//visit(ASTProduct)
    
    public Object visit(ASTMetaKeywordDefinition  node,
                        Object                    data) 
        throws OcaVisitorException
        {
            // While the flag is set, constants return their value instead of writing into the
            // WHERE clause. Child 0 supplies the map key and child 1 the value.
            inASTAssignment = true;

            metaKeywords.put(node.jjtGetChild(0).jjtAccept(this, data),
                             node.jjtGetChild(1).jjtAccept(this, data));
            
            // The flag must be cleared before returning, or constants in later conditions would be
            // left out of the WHERE clause.
            inASTAssignment = false;
            return null;
        }
    
    public Object visit(ASTMetaKeyword            node,
                        Object                    data)
        {
            return node.name;
        }
    
    public Object visit(ASTProductKeywordDefinition node, 
                        Object                     data)
        throws OcaVisitorException
        {
            return null;
        }
 
    public Object visit(ASTProductKeyword         node,
                        Object                    data)
        throws OcaVisitorException
        {
            return null;
        }
    
    public Object visit(ASTInputFileKeyword       node,
                        Object                    data)
        throws OcaVisitorException
        {
            return null;
        }

    public Object visit(ASTBooleanConst           node,
                        Object                    data)
        {
            return null;
        }

    public Object visit(ASTIs                     node,
                        Object                    data)
        {
            return null;
        }

    public Object visit(ASTPossiblyEquals         node,
                        Object                    data)
        {
            return null;
        }

    public Object visit(ASTTypeConst              node,
                        Object                    data)
        {
            return null;
        }
    
    public Object visit(ASTLogicalOr              node,
                        Object                    data)
        throws OcaVisitorException
        {
            // The operands are written with no parentheses added; only and, -, *, / and % wrap
            // children of lower precedence, and -, *, / and % a right one of equal precedence.
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" or ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTLogicalOr)
    
    public Object visit(ASTLogicalAnd             node,
                        Object                    data)
        throws OcaVisitorException
        {
            SimpleNode sn0 = (SimpleNode) node.jjtGetChild(0);
            SimpleNode sn1 = (SimpleNode) node.jjtGetChild(1);
            // A child of lower precedence is wrapped in parentheses so the SQL keeps the tree's
            // grouping. For example, (a or b) and c stays "(a or b) and c" instead of turning into
            // "a or b and c".
            if (node.precedence() > sn0.precedence()) {
                whereClause.append("(");
                sn0.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn0.jjtAccept(this, data);
            
            whereClause.append(" and ");
            
            if (node.precedence() > sn1.precedence()) {
                whereClause.append("(");
                sn1.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn1.jjtAccept(this, data);

            return null;
        }//visit(ASTLogicalAnd)
    
    public Object visit(ASTEquals                 node,
                        Object                    data)
        throws OcaVisitorException
        {
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" = ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTEquals)
    
    public Object visit(ASTNotEquals              node,
                        Object                    data)
        throws OcaVisitorException
        {
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" != ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTNotEquals)
    
    public Object visit(ASTLessThan               node,
                        Object                    data)
        throws OcaVisitorException
        {
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" < ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTLessThan)
    
    public Object visit(ASTGreaterThan            node,
                        Object                    data)
        throws OcaVisitorException
        {
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" > ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTGreaterThan)
    
    public Object visit(ASTLessThanOrEqual        node,
                        Object                    data)
        throws OcaVisitorException
        {
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" <= ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTLessThanOrEqual)
    
    public Object visit(ASTGreaterThanOrEqual     node,
                        Object                    data)
        throws OcaVisitorException
        {
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" >= ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTGreaterThanOrEqual)

    public Object visit(ASTLike                   node,
                        Object                    data)
        throws OcaVisitorException
        {
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" like ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTLike)
    
    public Object visit(ASTAddition               node, 
                        Object                    data)
        throws OcaVisitorException
        {
            // The operands are written as they are, with no parentheses added.
            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" + ");

            node.jjtGetChild(1).jjtAccept(this, data);
            
            return null;
        }//visit(ASTAddition)
    
    public Object visit(ASTSubtraction            node, 
                        Object                    data)
        throws OcaVisitorException
        {
            SimpleNode sn1 = (SimpleNode) node.jjtGetChild(1);

            node.jjtGetChild(0).jjtAccept(this, data);
            
            whereClause.append(" - ");

            // A right operand of equal or lower precedence is wrapped, so a - (b + c) keeps its
            // grouping.
            if (node.precedence() >= sn1.precedence()) {
                whereClause.append("(");
                sn1.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn1.jjtAccept(this, data);
            
            return null;
        }//visit(ASTSubtraction)
    
    public Object visit(ASTMultiplication         node, 
                        Object                    data)
        throws OcaVisitorException
        {
            SimpleNode sn0 = (SimpleNode) node.jjtGetChild(0);
            SimpleNode sn1 = (SimpleNode) node.jjtGetChild(1);
            
            // Same parenthesising rule as logical and, but a right operand of equal precedence is
            // wrapped too. For example, (x + y) * 2 is written as "(x + y) * 2" and x * (y / 2) as
            // "x * (y / 2)".
            if (node.precedence() > sn0.precedence()) {
                whereClause.append("(");
                sn0.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn0.jjtAccept(this, data);
                
            whereClause.append(" * ");
        
            if (node.precedence() >= sn1.precedence()) {
                whereClause.append("(");
                sn1.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn1.jjtAccept(this, data);
            
            return null;
        }//visit(ASTMultiplication)
    
    public Object visit(ASTDivision               node, 
                        Object                    data)
        throws OcaVisitorException
        {
            SimpleNode sn0 = (SimpleNode) node.jjtGetChild(0);
            SimpleNode sn1 = (SimpleNode) node.jjtGetChild(1);

            if (node.precedence() > sn0.precedence()) {
                whereClause.append("(");
                sn0.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn0.jjtAccept(this, data);
                
            whereClause.append(" / ");
            
            if (node.precedence() >= sn1.precedence()) {
                whereClause.append("(");
                sn1.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn1.jjtAccept(this, data);
            
            return null;
        }//visit(ASTDivision)
    
    public Object visit(ASTRemainder              node, 
                        Object                    data)
        throws OcaVisitorException
        {
            SimpleNode sn0 = (SimpleNode) node.jjtGetChild(0);
            SimpleNode sn1 = (SimpleNode) node.jjtGetChild(1);

            if (node.precedence() > sn0.precedence()) {
                whereClause.append("(");
                sn0.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn0.jjtAccept(this, data);
                
            whereClause.append(" % ");
        
            if (node.precedence() >= sn1.precedence()) {
                whereClause.append("(");
                sn1.jjtAccept(this, data);
                whereClause.append(")");
            }
            else
                sn1.jjtAccept(this, data);

            return null;
        }//visit(ASTRemainder)

     /* keywords are translated into strings describing the corresponding
        column.
      */
    
    
    public Object visit(ASTKeyword                node, 
                        Object                    data)
        throws OcaVisitorException
        {
            // The keyword is looked up first under its formatted name, then under the raw name.
            // Its table is added to the corpus so the FROM list and the dp_id join cover it.
            String formattedName =
                TypedHeaderCard.formatKey(node.name, TypedHeaderCard.LONG_SPACED);
            String table =
                null;
            Object result =
                null;
            try {
                table = mapper.getTable(instrument, formattedName);
                whereClause.append(mapper.getTableAndColumn(instrument, 
                                                            formattedName));
            }
            catch(DbFitsMapperException outerException) {
                // fall back to the unformatted keyword name
                try {
                    
                    table = mapper.getTable(instrument, node.name);
                    whereClause.append(mapper.getTableAndColumn(instrument, 
                                                                node.name));
                    
                }
                catch (Exception innerException) {
                    // Any failure of the raw-name lookup is wrapped, not just mapper exceptions.
                    throw new OcaVisitorException(innerException);
                }
            }
            
            if (null != table)
                tableCorpus.add(table);
            
            // This always returns null. The column reference goes only into the WHERE clause.
            return result;
        }//visit (ASTKeyword)
    
    public Object visit(ASTIntConst               node,
                        Object                    data)
        {
            // The value is always returned. It is written to the WHERE clause only outside a
            // meta-keyword definition.
            if (!inASTAssignment)
                whereClause.append(node.value.toString());
            
            return node.value;
        }//visit(ASTIntConst)
    
    public Object visit(ASTFloatConst             node, 
                        Object                    data)
        {
            if (!inASTAssignment)
                whereClause.append(node.value.toString());

            return node.value;
        }//visit(ASTFloatConst)
    
    public Object visit(ASTStringConst            node, 
                        Object                    data)
        {
            // Inside a meta-keyword definition the raw string is returned. Otherwise it is written
            // quoted, with each quote in it doubled, and null is returned.
            if (inASTAssignment)
                {
                    return node.value;
                }
            
            whereClause.append("'" + node.value.replace("'", "''") + "'");
            return null;
        }//visit(ASTStringConst)
    
    public Object visit(ASTSelectExecuteStatement node,
                        Object                    data)
        throws OcaVisitorException
        {
            // Resets all per-statement state, including the group-by columns.
            whereClause = new StringBuffer("");
            fromClause  = new StringBuffer("");
            tableCorpus = new TreeSet();
            // groupByColumns is replaced per statement, so getGroupByColumns() reflects only the
            // most recent SELECT EXECUTE.
            groupByColumns = new Vector();
            // Group-by tables go into the corpus before the condition is visited. Their columns
            // are kept separately in groupByColumns for getGroupByColumns().
            updateGroupByInfo(node.matchKeywords);
            try {
                tableCorpus.add(properties.getProperty(tempTableProperty)); 
            }
            catch(OCAPropertiesException e) {
                throw new OcaVisitorException(e);
            }
            node.childrenAccept(this, data);
            
            // Same join scheme as the IF statement: sorted, deduplicated tables chained pairwise
            // on dp_id after the condition (child 1, after EXECUTE), in parentheses where it is
            // an or, with the class table and the MATCH tables included.
            Object[] t = tableCorpus.toArray();
            if (node.jjtGetChild(1) instanceof ASTLogicalOr && t.length > 1)
                whereClause.insert(0, '(').append(')');
            
            // list all tables and join them on dp_id
            for (int i = 0; i < t.length; i++) {
                fromClause.append(t[i] + ",");
                if (i + 1 < t.length)
                    whereClause.append(
                                       " and " + 
                                       t[i]    + 
                                       ".dp_id = " +
                                       t[i + 1] + 
                                       ".dp_id");
            }
            
            if  (fromClause.charAt (fromClause.length() - 1) == ',')
                fromClause.setLength(fromClause.length() - 1); 
            
            return null;
            
        }//visit(ASTSelectExecuteStatement)
    
    public Object visit(ASTSelectAssociateStatement node,
                        Object                      data)
        throws OcaVisitorException
        {
            // This replaces the WHERE and FROM buffers, so after an action rule getWhereClause()
            // reports the last associate statement's condition.
            whereClause = new StringBuffer("");
            fromClause  = new StringBuffer("");
            tableCorpus = new TreeSet();

            // tableCorpus collects the keyword tables here. As in the IF statement, they become
            // the FROM list, sorted and deduplicated, and are chained pairwise on dp_id after the
            // condition, which is put in parentheses where it is an or.
            node.childrenAccept(this, data);

            Object[] t = tableCorpus.toArray();
            if (node.jjtGetChild(0) instanceof ASTLogicalOr && t.length > 1)
                whereClause.insert(0, '(').append(')');
            for (int i = 0; i < t.length; i++) {
                fromClause.append((i > 0 ? "," : "") + t[i]);
                if (i + 1 < t.length)
                    whereClause.append(" and " + t[i] + ".dp_id = " + t[i + 1] + ".dp_id");
            }
            return new OcaAssociationSelector(whereClause.toString(),
                                              fromClause.toString());
        }
    
    public String getActionName()
        throws OcaVisitorException
        {
            // An empty name means no EXECUTE node has been visited yet.
            if (actionName.equals(""))
                throw new OcaVisitorException("null action");
            
            return actionName;
        }//getActionName()
}
