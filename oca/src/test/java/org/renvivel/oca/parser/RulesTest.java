/*
 * Parses OCA rule text with OcaParser and drives the resulting ASTStart through three stages.
 * classify sets meta keywords on each file, organize groups the classified inputs into association
 * blocks, and associate picks calibration files and fills in recipe and product details for each
 * block. Files are built directly from Hashtables, so no headers or database are involved. Further
 * tests evaluate single expressions through a one-line classification rule to pin down precedence,
 * mixed types, quoting, LIKE escapes and undefined operands, and check the errors for an undefined
 * action and a syntax error.
 */
package org.renvivel.oca.parser;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.junit.Test;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.OCAFile;

public class RulesTest {
    /**
     * The text has both # and // comment lines. It groups science inputs by DET.WIN, and MIN_RET 1
     * with MAX_RET 2 bound how many files each calibration select may keep.
     */
    static final String RULES =
        "# classification\n"
        + "if DPR.CATG == 'CALIB' and DPR.TYPE like 'FLAT%' then { DO.CATG = 'FLAT'; }\n"
        + "if DPR.CATG == 'SCIENCE' then { DO.CATG = 'OBJECT'; DO.CLASS = 'SCI_' + DPR.TYPE; }\n"
        + "// organisation\n"
        + "select execute(science) where DO.CATG == 'OBJECT' group by DET.WIN associate NIGHT and like sci;\n"
        + "action science {\n"
        + "  MIN_RET = 1; MAX_RET = 2;\n"
        + "  select frame as FLAT from calibFiles where DO.CATG == 'FLAT' and DET.WIN == inputFile.DET.WIN;\n"
        + "  select frame as BIAS from calibFiles where PRO.CATG == 'MASTER_BIAS' and DET.WIN == inputFile.DET.WIN;\n"
        + "  recipe reduce '--stack', '--nsigma=3';\n"
        + "  product SCI_RED { PRO.CATG = 'SCI_REDUCED'; PRO.EXT = 'red.fits'; }\n"
        + "}\n";

    static ASTStart parse(String rules) throws ParseException {
        return new OcaParser(new StringReader(rules)).Start();
    }

    /** A file from a header table: name, then keyword and value pairs. */
    static OCAFile file(String name, Object... kv) {
        // FILENAME and DP.ID come from the name. The pairs are put afterwards, so they can
        // override either; an odd count of pairs runs past the end of kv.
        Hashtable cards = new Hashtable();
        cards.put("FILENAME", name + ".fits");
        cards.put("DP.ID", name);
        for (int i = 0; i < kv.length; i += 2)
            cards.put(kv[i], kv[i + 1]);
        return new OCAFile(cards);
    }

    static OCAFile sci(String name, int win, String mjd) {
        // Values use BigInteger and BigDecimal, the types the factory produces when it reads
        // header cards.
        return file(name, "DPR.CATG", "SCIENCE", "DPR.TYPE", "OBJECT", "DET.WIN", BigInteger.valueOf(win),
                    "MJD-OBS", new BigDecimal(mjd));
    }

    static OCAFile flat(String name, int win, String mjd) {
        // "FLAT,LAMP" satisfies like 'FLAT%', so these files classify as FLAT.
        return file(name, "DPR.CATG", "CALIB", "DPR.TYPE", "FLAT,LAMP", "DET.WIN", BigInteger.valueOf(win),
                    "MJD-OBS", new BigDecimal(mjd));
    }

    static String[] names(OCAFile[] files) throws Exception {
        String[] n = new String[files.length];
        for (int i = 0; i < files.length; i++)
            n[i] = files[i].getDpId();
        return n;
    }

    @Test
    public void classifiesOrganisesAndAssociates() throws Exception {
        ASTStart root = parse(RULES);
        // The header keywords the rules read are listed in alphabetical order. DO.CATG and
        // DO.CLASS, which the rules assign, are kept out of this list and reported as the meta
        // keyword corpus.
        assertEquals(Arrays.asList("DET.WIN", "DPR.CATG", "DPR.TYPE", "PRO.CATG"),
                     Arrays.asList(root.getRequestedData()));
        assertEquals("[DO.CATG, DO.CLASS]", root.getMetaKeywordCorpus().toString());

        OCAFile[] inputs = root.classify(new OCAFile[] {
            sci("sci1", 1, "55000.50"), sci("sci2", 1, "55000.52"), sci("sci3", 2, "55000.60") });
        OCAFile[] calibs = root.classify(new OCAFile[] {
            flat("flat1", 1, "55000.10"), flat("flat2", 1, "55000.45"), flat("flat3", 1, "55000.30"),
            flat("flat4", 2, "55000.20"),
            file("bias1", "PRO.CATG", "MASTER_BIAS", "DET.WIN", BigInteger.ONE, "MJD-OBS", new BigDecimal("54999.9")) });
        // DO.CLASS = 'SCI_' + DPR.TYPE joins the strings, so SCI_ plus OBJECT gives SCI_OBJECT.
        assertEquals("SCI_OBJECT", inputs[0].getMetaCards().get("DO.CLASS"));
        assertEquals("FLAT", calibs[0].getMetaCards().get("DO.CATG"));
        // bias1 matches no classification rule, so its DO.CATG is the empty string.
        assertEquals("", calibs[4].getMetaCards().get("DO.CATG"));

        AssociationBlock[] blocks = root.organize(inputs);
        // Grouping by DET.WIN puts sci1 and sci2 (window 1) in one block and sci3 (window 2) in
        // the other.
        assertEquals(2, blocks.length);
        // The blocks are sorted by name because organize does not fix their order.
        Arrays.sort(blocks, Comparator.comparing(AssociationBlock::getABName));
        assertEquals("sci1_sci", blocks[0].getABName());
        assertArrayEquals(new String[] { "sci1", "sci2" }, names(blocks[0].getInputFiles()));
        assertArrayEquals(new String[] { "sci3" }, names(blocks[1].getInputFiles()));
        assertEquals("science", blocks[0].getAction());
        // The group event comes from "associate NIGHT", and the match keywords come from "group
        // by".
        assertEquals("NIGHT", blocks[0].getGroupEvent());
        assertArrayEquals(new String[] { "DET.WIN" }, blocks[0].getMatchKeywords());

        // Worked case: sci1 is at 55000.50. The window-1 flats lie 0.05 (flat2), 0.20 (flat3) and
        // 0.40 (flat1) days away, so MAX_RET 2 drops flat1.
        root.associate(blocks, inputs, calibs);
        // the two flats closest in time to sci1 (MAX_RET 2), nearest first, then the bias
        assertArrayEquals(new String[] { "flat2", "flat3", "bias1" }, names(blocks[0].getAssociatedFiles()));
        // The alias is the name given after "as" in the select.
        assertEquals("FLAT", blocks[0].getAssociatedFiles()[0].getAlias());
        // Each select found at least MIN_RET 1 file, so the block is valid.
        assertTrue(blocks[0].isValid());
        assertEquals("reduce", blocks[0].getRecipe());
        assertArrayEquals(new String[] { "--stack", "--nsigma=3" }, blocks[0].getRecipeParams());
        OCAFile product = blocks[0].getProductFiles()[0];
        assertTrue(product.isVirtual());
        assertEquals("SCI_REDUCED", product.getProCatg());
        // The pipefile joins "r.", the block name sci1 and PRO.EXT: r. + sci1_ + red.fits.
        assertEquals("r.sci1_red.fits", product.getPipefile());
        // no bias for window 2: the block is incomplete, the flat found is kept
        assertArrayEquals(new String[] { "flat4" }, names(blocks[1].getAssociatedFiles()));
        // No bias has DET.WIN 2, so that select falls below MIN_RET 1 and marks the block invalid.
        assertFalse(blocks[1].isValid());
    }

    /** The value a classification rule gives R = expression on a file. */
    static String eval(String expression) throws Exception {
        // The expression is wrapped in a rule whose condition is always true, and its result is
        // read back as a string from the meta cards.
        ASTStart root = parse("if true then { R = " + expression + "; }");
        // DET.WIN is an integer 3 and EXPTIME a decimal 1.5, so the expressions mix the two types.
        OCAFile f = file("f", "DET.WIN", BigInteger.valueOf(3), "EXPTIME", new BigDecimal("1.5"));
        return (String) root.classify(new OCAFile[] { f })[0].getMetaCards().get("R");
    }

    @Test
    public void operatorsAcrossTypes() throws Exception {
        // The integer and the decimal add to 3 + 1.5 = 4.5.
        assertEquals("4.5", eval("DET.WIN + EXPTIME"));
        // The integer 3 equals the decimal 3.0.
        assertEquals("true", eval("DET.WIN == 3.0 and EXPTIME < 2 and EXPTIME > 1 and 4 >= DET.WIN"));
        // Multiplication binds tighter: 1 + 2*3 = 7, while the parentheses below give 3*3 = 9.
        assertEquals("7", eval("1 + 2 * DET.WIN"));
        assertEquals("9", eval("(1 + 2) * DET.WIN"));
        // 7 % 3 = 1, and subtracting 0 leaves 1.
        assertEquals("1", eval("7 % DET.WIN - 0"));
        assertEquals("SCI_OBJ", eval("'SCI_' + 'OBJ'"));
        // Inside quotes '' stands for one quote, so 'it' + '''s' joins to the same text as
        // 'it''s'.
        assertEquals("true", eval("'FLAT_LAMP' like 'FLAT%' and 'it''s' == 'it' + '''s'"));
        // In a LIKE pattern %% matches a literal %, and a keyword absent from the file tests as
        // UNDEFINED.
        assertEquals("true", eval("'100%' like '100%%' and not_a_key is UNDEFINED"));
        // '1000' fails because %% is a literal % and not a wildcard, and DET.WIN is defined.
        assertEquals("false", eval("'1000' like '100%%' or DET.WIN is UNDEFINED"));
        // an undefined operand: comparisons are false, ?= is true, arithmetic stays undefined
        assertEquals("false", eval("NOTHERE == 1 or NOTHERE != 1"));
        // ?= is true when an operand is undefined or the values are equal, and adding to an
        // undefined value stays undefined.
        assertEquals("true", eval("NOTHERE ?= 1 and DET.WIN ?= 3 and (NOTHERE + 1) is UNDEFINED"));
        assertEquals("true", eval("true != false"));
    }

    @Test
    public void anUndefinedInputFileKeywordGivesNoMatch() throws Exception {
        // The select compares against a keyword the input file lacks. MIN_RET 0 lets the block
        // stay valid with no matches.
        ASTStart root = parse("action a { MIN_RET = 0; select frame as X from calibFiles where DET.WIN == inputFile.NOTHERE; }");
        AssociationBlock ab = new AssociationBlock();
        ab.setAction("a");
        ab.setInputFiles(new OCAFile[] { sci("sci1", 1, "55000.5") });
        root.associate(new AssociationBlock[] { ab }, ab.getInputFiles(), new OCAFile[] { flat("flat1", 1, "55000.1") });
        assertEquals(0, ab.getAssociatedFiles().length);
        assertTrue(ab.isValid());
    }

    @Test
    public void unknownActions() throws Exception {
        ASTStart root = parse("action a {\n  recipe r;\n  execute(missing);\n}");
        AssociationBlock unknown = new AssociationBlock();
        unknown.setAction("nothing");
        unknown.setInputFiles(new OCAFile[] { sci("sci1", 1, "55000.5") });
        // A block whose action is not defined is left as it was, with no recipe and no exception.
        root.associate(new AssociationBlock[] { unknown }, new OCAFile[0], new OCAFile[0]);
        assertNull(unknown.getRecipe());

        AssociationBlock ab = new AssociationBlock();
        ab.setAction("a");
        ab.setInputFiles(unknown.getInputFiles());
        try {
            root.associate(new AssociationBlock[] { ab }, new OCAFile[0], new OCAFile[0]);
            fail();
        } catch (InterpretationException e) {
            assertEquals("Rule file (Line 3, Column 3): Action 'missing' not defined.", e.getMessage());
        }
    }

    @Test
    public void syntaxErrorsGiveLineAndColumn() {
        try {
            parse("if DPR.CATG == 'CALIB' then { DO.CATG = 'FLAT'; }\nselect execute(a) where DPR.CATG == ;");
            fail();
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\";\" at line 2, column 37"));
        }
    }
}
