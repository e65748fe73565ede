/*
 * Checks the two visitors that turn parsed OCA rules into SQL, against a small database built once
 * for the class. SqlVisitor walks an action rule, using an exemplar file and the calib_files
 * metadata held in an OcaVisitorState, and the test compares the text of each select it records.
 * One SqlTransformerVisitor is reused across classification, organisation and action rules. Its
 * FROM and WHERE text is both compared and run through query, so the rows it selects show whether
 * keyword mapping, dp_id joins and operator grouping came out right.
 */
package org.renvivel.oca.parser;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renvivel.oca.TestDb;
import org.renvivel.oca.backend.OcaAssociationSelector;
import org.renvivel.oca.dal.DBMetaData;
import org.renvivel.oca.data.DbConnManager;
import org.renvivel.oca.fitsmapper.RawDbFitsMapper;

public class SqlVisitorsTest {
    /**
     * As a class rule, the folder exists before database() runs and holds the test database for
     * the whole class.
     */
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two classification rules, one organisation rule and one action rule, read by index or by
     * action name. Their conditions are chosen so that each test row lands on a known side.
     */
    static final String RULES =
        "if DPR.CATG == 'SCIENCE' and DET.WIN > 1 then { DO.CATG = 'OBJECT'; }\n"
        + "if DET.WIN < 2 or INS.MODE == 'SPEC' then { DO.CATG = 'ODD'; }\n"
        + "select execute(science) where DPR.CATG == 'SCIENCE' or DET.WIN > 5 group by INS.MODE;\n"
        + "action science {\n"
        + "  MIN_RET = 2; MAX_RET = 3;\n"
        + "  select frame as FLAT from calibFiles where PRO.CATG == 'FLAT' and DET.WIN == inputFile.DET.WIN;\n"
        + "  select frame as BIAS from calibFiles where PRO.CATG == 'BIAS' and INS.MODE == inputFile.INS.MODE;\n"
        + "  recipe reduce;\n"
        + "}\n";

    @BeforeClass
    public static void database() throws Exception {
        TestDb.create("oca_sql", tmp.getRoot(), true);
        // obs_tables and obs_columns tell the mapper which table and column hold each keyword, for
        // example DET.WIN is testcam_det.det_win. sci2 has width 1 and sci3 is in SPEC mode, so
        // the rules split the four rows differently. calib_files stays empty, because only its
        // column types and defaults are read.
        TestDb.execute("oca_sql",
            "insert into obs_tables values ('testcam_det', 'TESTCAM'), ('testcam_ins', 'TESTCAM')",
            "insert into obs_columns values ('testcam_det', 'dpr_catg', 'varchar', 50, null, 'DPR.CATG'),"
                + " ('testcam_det', 'det_win', 'int', 4, null, 'DET.WIN'),"
                + " ('testcam_ins', 'ins_mode', 'varchar', 50, null, 'INS.MODE')",
            "create table oca_class (dp_id varchar(50) primary key)",
            "create table testcam_det (dp_id varchar(50) primary key, dpr_catg varchar(50), det_win int)",
            "create table testcam_ins (dp_id varchar(50) primary key, ins_mode varchar(50))",
            "insert into oca_class values ('sci1'), ('sci2'), ('sci3'), ('flat1')",
            "insert into testcam_det values ('sci1', 'SCIENCE', 2), ('sci2', 'SCIENCE', 1), ('sci3', 'SCIENCE', 4),"
                + " ('flat1', 'CALIB', 2)",
            "insert into testcam_ins values ('sci1', 'IMG'), ('sci2', 'IMG'), ('sci3', 'SPEC'), ('flat1', 'IMG')",
            "create table calib_files (dp_id varchar(50), pro_catg varchar(50), det_win int default -1,"
                + " ins_mode varchar(50) default 'NONE')");
    }

    /**
     * Parses RULES afresh, so each caller gets its own tree.
     */
    static ASTStart parse() throws Exception {
        return new OcaParser(new java.io.StringReader(RULES)).Start();
    }

    /** The dp_id of the first table of the FROM clause, in the rows that the WHERE clause selects. */
    static TreeSet<String> query(String from, String where) throws Exception {
        Connection c = DbConnManager.getInstance().getObsConnection();
        // Only the first table's dp_id is selected, so the comma split takes that table from the
        // FROM list. The TreeSet sorts the ids and folds the repeats a join yields, giving stable
        // text such as [sci1, sci3].
        ResultSet rs = c.createStatement().executeQuery("select " + from.split(",")[0] + ".dp_id from " + from
                                                        + " where " + where);
        TreeSet<String> ids = new TreeSet<String>();
        while (rs.next())
            ids.add(rs.getString(1));
        return ids;
    }

    @Test
    public void sqlVisitorWritesTheSelectsOfAnActionRule() throws Exception {
        ASTActionRule rule = (ASTActionRule) parse().getModifiableAssociationRules().get("science");
        OcaVisitorState state = new OcaVisitorState();
        // sci1 has DET.WIN 2, which replaces inputFile.DET.WIN in the first select as det_win = 2.
        state.setExemplar(RulesTest.sci("sci1", 2, "55000.5"));
        // The metadata supplies column names and defaults; the BIAS select's 'NONE' is the
        // ins_mode default of calib_files as the metadata reports it.
        state.setCalibFilesMetaData(DBMetaData.getTableMetaData(DbConnManager.getInstance().getCalibConnection(),
                                                                "calib_files"));
        rule.jjtAccept(new SqlVisitor(), state);

        assertEquals("science", state.getAction());
        assertEquals("reduce", state.getRecipe());
        SelectAssociateState[] selects = state.getSelects();
        assertEquals(2, selects.length);
        assertEquals("minRet = 2\nmaxRet = 3\nselect frame as FLAT from calibFiles"
                     + " where pro_catg = 'FLAT' and det_win = 2", selects[0].toString());
        // the counts apply to the first select only; INS.MODE is not in the exemplar
        assertEquals("minRet = 1\nmaxRet = 1\nselect frame as BIAS from calibFiles"
                     + " where pro_catg = 'BIAS' and ins_mode = 'NONE'::character varying", selects[1].toString());

        // a right operand of equal precedence keeps its grouping, and a quote in a string is doubled
        state = new OcaVisitorState();
        ((Node) new OcaParser(new java.io.StringReader("action b { select frame as X from calibFiles where"
            + " DET.WIN - (DET.WIN + 1) == 3 * (7 / 2) - 9 % (7 % 4) + 8 / (2 * 2) and PRO.CATG != 'it''s'; }"))
            .Start().getModifiableAssociationRules().get("b")).jjtAccept(new SqlVisitor(), state);
        // Keywords still become lower-case column names, and == is written as =.
        assertEquals("minRet = 1\nmaxRet = 1\nselect frame as X from calibFiles where det_win - (det_win + 1)"
                     + " = 3 * (7 / 2) - 9 % (7 % 4) + 8 / (2 * 2) and pro_catg != 'it''s'",
                     state.getSelects()[0].toString());
    }

    @Test
    public void sqlTransformerVisitorWritesQueriesThroughTheMapper() throws Exception {
        ASTStart root = parse();
        // 'TESTCAM' matches the second value of the obs_tables rows, so keywords resolve to the
        // testcam_det and testcam_ins columns. The same visitor is reused for every rule below.
        SqlTransformerVisitor v = new SqlTransformerVisitor("TESTCAM", RawDbFitsMapper.getInstance());

        ((Node) root.getModifiableClassificationRules().get(0)).jjtAccept(v, null);
        assertEquals("oca_class,testcam_det", v.getFromClause());
        assertEquals("testcam_det.dpr_catg = 'SCIENCE' and testcam_det.det_win > 1"
                     + " and oca_class.dp_id = testcam_det.dp_id", v.getWhereClause());
        assertEquals("OBJECT", v.getMetaKeywords().get("DO.CATG"));
        // sci2 fails DET.WIN > 1, and flat1 is CALIB.
        assertEquals("[sci1, sci3]", query(v.getFromClause(), v.getWhereClause()).toString());

        // an or condition, here and in the organisation rule, keeps its grouping before the dp_id joins
        ((Node) root.getModifiableClassificationRules().get(1)).jjtAccept(v, null);
        // sci2 matches by width 1 and sci3 by SPEC. If the or lost its parentheses, the joins
        // would bind only to the INS.MODE side, and every oca_class id paired with sci2's row
        // would match.
        assertEquals("[sci2, sci3]", query(v.getFromClause(), v.getWhereClause()).toString());

        // the match keyword's table joins the FROM clause
        ((Node) root.getModifiableOrganisationRules().get(0)).jjtAccept(v, null);
        assertEquals("oca_class,testcam_det,testcam_ins", v.getFromClause());
        assertArrayEquals(new String[] { "testcam_ins.ins_mode" }, v.getGroupByColumns());
        assertEquals("science", v.getActionName());
        // DPR.CATG is SCIENCE for all three sci rows, while flat1, with width 2, fails both sides.
        assertEquals("[sci1, sci2, sci3]", query(v.getFromClause(), v.getWhereClause()).toString());

        ASTStart actions = new OcaParser(new java.io.StringReader("action a { MIN_RET = 0; MAX_RET = 5;"
            + " select frame as SCI from rawFiles where DPR.CATG == 'SCIENCE';"
            + " select frame as IMG from rawFiles where INS.MODE like 'IM%' or DPR.CATG == 'CALIB'; }")).Start();
        OcaAssociationSelector[] selectors = (OcaAssociationSelector[])
            ((Node) actions.getModifiableAssociationRules().get("a")).jjtAccept(v, null);
        assertEquals(2, selectors.length);
        // A select on a single table gets no join and no oca_class table.
        assertEquals("testcam_det.dpr_catg = 'SCIENCE'", selectors[0].getWhereClause());
        // the keywords' tables, joined on dp_id after the or condition
        assertEquals("testcam_det,testcam_ins", selectors[1].getFromClause());
        // sci1 and sci2 are IMG, flat1 is IMG and CALIB, and sci3 is SPEC and SCIENCE, so it fails
        // both sides.
        assertEquals("[flat1, sci1, sci2]",
                     query(selectors[1].getFromClause(), selectors[1].getWhereClause()).toString());

        // a right operand of equal precedence keeps its grouping, and a quote in a string is doubled
        ((Node) new OcaParser(new java.io.StringReader("if DET.WIN - (DET.WIN + 1) == 0 - 1 and 3 * (7 / 2) == 9"
            + " and 9 % (7 % 4) == 0 and 8 / (2 * 2) == 2 and DPR.CATG != 'it''s' then { A = 1; }"))
            .Start().getModifiableClassificationRules().get(0)).jjtAccept(v, null);
        // Each comparison holds only with its grouping kept. DET.WIN - (DET.WIN + 1) is -1, 3 * (7
        // / 2) is 9 with integer division, 9 % (7 % 4) is 0 and 8 / (2 * 2) is 2. Without the
        // parentheses, 3 * 7 / 2 gives 10, 9 % 7 % 4 gives 2 and 8 / 2 * 2 gives 8. No row holds
        // it's, so all four rows match.
        assertEquals("[flat1, sci1, sci2, sci3]", query(v.getFromClause(), v.getWhereClause()).toString());

        ASTStart unknown = new OcaParser(new java.io.StringReader("if NO.SUCH == 1 then { A = 1; }")).Start();
        try {
            ((Node) unknown.getModifiableClassificationRules().get(0)).jjtAccept(v, null);
            // Reached only if the visitor accepts NO.SUCH, which has no obs_columns row.
            fail();
        } catch (OcaVisitorException e) {}
    }
}
