package org.renvivel.oca.parser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.oca.backend.AssociationBlock;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.OCAFile;
import org.renvivel.oca.fits.OCAFileFactory;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.TypedHeaderCardException;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * All rule sets, the symbol table and the evaluation state are static, so every node shares one
 * evaluation context, and only one classify, organize or associate run can use it at a time.
 */
public class SimpleNode implements Node {
	/**
	 * This object may either be an organization statement, a classification
	 * statement, or an association statement.
	 */
	protected Node parent;

	/**
	 * The children of the object, each being another organization, classification,
	 * or association statement.
	 */
	protected Node[] children;

	protected int id;

	protected OcaParser parser;

	protected Token first, last;

	// OCA logger;
	static Logger logger = Logger.getLogger(SimpleNode.class);

	/**
	 * This constructs a SimpleNode object.
	 *
	 * @param i  the node type id
	 */
	public SimpleNode(int i) {
		id = i;
	}

	/**
	 * This constructs an OCA SimpleNode object attached to the given parser.
	 *
	 * @param p  the parser creating the node
	 * @param i  the node type id
	 */
	public SimpleNode(OcaParser p, int i) {
		this(i);
		parser = p;
	}

	public static Node jjtCreate(OcaParser p, int i) {
		return new SimpleNode(p, i);
	}

	public void jjtOpen() {
		// When the node opens, token 1 is the next token not yet consumed, so it is the first
		// token of this node.
		first = parser.getToken(1);
	}

	public void jjtClose() {
		// When the node closes, token 0 is the last token consumed, so it is the last token of
		// this node.
		last = parser.getToken(0);
	}

	public Token getFirstToken() {
		return first;
	}

	public Token getLastToken() {
		return last;
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	public void jjtAddChild(Node n, int i) {
		if (children == null) {
			// The array grows to exactly i + 1 slots; any slots below i that were never set stay
			// null.
			children = new Node[i + 1];
		} else if (i >= children.length) {
			Node c[] = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = n;
	}

	public Node jjtGetChild(int i) {
		return children[i];
	}

	public int jjtGetNumChildren() {
		// Counts array slots, not assigned children, so null gaps from jjtAddChild are included.
		return (children == null) ? 0 : children.length;
	}

	public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
		return visitor.visit(this, data);
	}

	public Object childrenAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				children[i].jjtAccept(visitor, data);
			}
		}
		return data;
	}

	// precedence final variables for the OCA grammar
	public final int LOGICAL_OR_PRECEDENCE = 10;
	public final int LOGICAL_AND_PRECEDENCE = 20;
	public final int COMPARISON_PRECEDENCE = 30;
	public final int ADDITION_PRECEDENCE = 40;
	public final int MULTIPLICATION_PRECEDENCE = 50;
	public final int DEFAULT_PRECEDENCE = 100;

	public int precedence() {
		return DEFAULT_PRECEDENCE;
	}

	/* You can override these two methods in subclasses of SimpleNode to
	 * customize the way the node appears when the tree is dumped.  If
	 * your output uses more than one line you should override
	 * toString(String), otherwise overriding toString() is probably all
	 * you need to do. */
	public String toString() {
		// The id must be a valid index into jjtNodeName.
		return OcaParserTreeConstants.jjtNodeName[id];
	}

	public String toString(String prefix) {
		return prefix + toString();
	}

	/* Override this method if you want to customize how the node dumps
	 * out its children. */
	public void dump(String indent) {
		System.out.println(toString(indent));
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				// Every child must be a SimpleNode; null slots are skipped.
				SimpleNode n = (SimpleNode) children[i];
				if (n != null) {
					n.dump(indent + " ");
				}
			}
		}
	}

	public void dumpSymtab() {
		String s;
		Enumeration e = symtab.keys();

		while (e.hasMoreElements()) {
			s = (String) e.nextElement();
			System.out.println(s + " = " + (symtab.get(s)));
		}
	}

	protected static TreeSet keywordCorpus = new TreeSet();

	protected static TreeSet metaKeywordCorpus = new TreeSet();

	public static Vector classificationRules = new Vector();

	public static Vector organisationRules = new Vector();

	public static Hashtable associationRules = new Hashtable();

	protected static Hashtable symtab = new Hashtable();

	protected static Hashtable inputFileSymtab = new Hashtable();
	protected static Vector globCalibFiles = new Vector();
	protected static Vector globInputFiles = new Vector();
	protected static boolean isSelected = false;
	protected static boolean isABValid = true;
	protected static Integer minRet = new Integer(1);
	protected static Integer maxRet = new Integer(1);
	protected static String recipe = "";
	protected static Vector associatedFiles = new Vector();
	protected static Vector globVirtualProducts = new Vector();

	/**
	 * This is a fixed-size stack of 1024 entries, and top = -1 means it is empty.
	 */
	protected static Object[] stack = new Object[1024];
	// index of the top element in the stack
	protected static int top = -1;
	// counts how many statement evaluations have happened
	// in the course of triggering rules
	protected static long opCounter = 0;

	public static String[] getRequestedData() {
		Iterator it;
		String[] s;
		int i;

		// keywordCorpus is a TreeSet, so the returned names come out in sorted order.
		s = new String[keywordCorpus.size()];
		i = 0;

		it = keywordCorpus.iterator();
		while (it.hasNext()) {
			s[i++] = (String) it.next();
		}

		return s;
	}

	// replaces the symtab with the values of the given header cards
	public static void updateSymtab(TypedHeaderCard[] cards)
			throws TypedHeaderCardException {
		// This replaces the whole table rather than merging, so values from the previous file do
		// not survive.
		symtab = OCAFileFactory.convertArrayOfCardsToHashtable(cards);
	}

	protected String getNodeLocationString() {

		// The node must have been opened by the parser, because the first token is read without a
		// null check.
		return "Rule file (Line " + getFirstToken().beginLine + ", Column " + getFirstToken().beginColumn + "): ";

	}

	/** Must be overridden by subclasses; this implementation logs a debug
	 *      message and always throws.
	 *
	 * @throws  InterpretationException  never thrown by this implementation
	 */
	public void interpret() throws InterpretationException {

		logger.debug("SimpleNode interpret() method should never be called.");
		throw new RuntimeException("SimpleNode interpret() method should never" + " be called.");
	}

	/**
	 * Invokes on this node the method of the given class and name which best
	 * matches the runtime types of the arguments.
	 *
	 * @param cSelf   class in which to look up the method
	 * @param method  name of the method
	 * @param args    arguments to pass
	 * @return        the value returned by the invoked method
	 * @throws InterpretationException  if the invoked method threw an exception
	 */
	protected Object dispatch(Class cSelf, String method, Object[] args) throws InterpretationException {

		Method m;
		Object o;
		String iMessage;

		// The method is chosen by the runtime types of args, not their declared types, so a call
		// through getBoolean reaches the Boolean or UndefinedFITSValue overload when one fits.
		m = DispatchHelper.getNearestMethod(cSelf, method, args);

		if (m == null) {
			iMessage = "dispatch() unable to find method.";
			logger.debug(iMessage);
			throw new DispatchNoSuchMethodException(iMessage);
		}
		logger.debug("dispatch() found method, calling now.");

		try {
			o = m.invoke(this, args);
		} catch (InvocationTargetException e) {
			// The call to the method executed but threw an exception
			iMessage = "The method called by dispatch()" + " threw an exception.";
			logger.error(iMessage);
			// The cause is unwrapped so callers see the exception the invoked method threw, not
			// the reflection wrapper.
			throw new InterpretationException(iMessage, e.getCause());
		} catch (Exception e) {
			// Some other error occurred while trying to call the method. Tell the user
			// that this appears to be a bug, and to report it.
			iMessage = "An irretrievable error occurred during" + " the reflection and dispatching process." + " This may indicate a bug. Please report it"
					+ " to an OCA maintainer.";
			logger.error(iMessage);
			throw new DispatchReflectionError(iMessage, e);
		}

		return o;
	}

	/**
	 * Fallback for types that cannot be converted to Boolean.
	 *
	 * @param o  the value to convert
	 * @return   never returns normally
	 * @throws InterpretationException  always
	 */
	private Object makeBoolean(Object o) throws InterpretationException {
		String iMessage;

		// this should never occur
		iMessage = getNodeLocationString() + "Type '" + TypedHeaderCard.findFITSTypeString(o) + "' may not be converted to 'BOOLEAN'.";

		logger.error(iMessage);
		throw new InterpretationException(iMessage);
	}

	/**
	 * This method warns that an object of type UndefinedFITSValue is being
	 * converted to Boolean.
	 * @param o UndefinedFITSValue object to cast to Boolean.<br>
	 * @return Boolean object obtained from casting. <br>
	 * Value is always false.
	 */
	private Boolean makeBoolean(UndefinedFITSValue o) {
		String iMessage;

		iMessage = getNodeLocationString() + "Converting '" + TypedHeaderCard.findFITSTypeString(o) + "' to 'BOOLEAN'.";

		logger.warn(iMessage);
		// An undefined value is treated as false, with a warning rather than an error.
		return new Boolean(false);
	}

	// identity conversion, selected by dynamic dispatch for Boolean values
	private Boolean makeBoolean(Boolean b) {
		return b;
	}

	/**
	 * Converts the given value to a Boolean via the makeBoolean overloads.
	 *
	 * @param o  the value to convert
	 * @return   the converted value
	 * @throws InterpretationException  if the value cannot be converted
	 */
	protected Object getBoolean(Object o)
					throws InterpretationException {

		Object[] args;

		args = new Object[1];
		args[0] = o;

		// Looks up overloads on SimpleNode itself, where the makeBoolean variants are declared.
		return dispatch(SimpleNode.class, "makeBoolean", args);
	}

	public static Collection getKeywordCorpus() {

		return keywordCorpus;
	}

	public static Collection getMetaKeywordCorpus() {

		return metaKeywordCorpus;
	}

	/**
	 * Retrieves the meta-keywords introduced by classification rules and their
	 *      values.
	 *      <br>
	 *      The meta-keywords are names of FITS keywords which are to be added to the
	 *      file. The value for the given meta-keyword is one which was assigned in
	 *      the classification rule.
	 *
	 * @return                                          the array of TypedHeaderCard
	 *      objects.
	 * @throws TypedHeaderCardException  if a card could not be constructed
	 */
	public static TypedHeaderCard[] getMetaKeywords()
			throws TypedHeaderCardException {

		TypedHeaderCard[] mKeywords;
		Iterator hKeys;
		String key;
		Object o;
		int index;
		String val;

		mKeywords = new TypedHeaderCard[metaKeywordCorpus.size()];
		index = 0;

		// Iterate through the TreeSet of meta keywords and create TypedHeaderCard
		// objects for each one
		hKeys = metaKeywordCorpus.iterator();
		while (hKeys.hasNext()) {
			key = (String) hKeys.next();

			/* Get its value from the symtab, represent as a quoted String (or an
			 * empty quoted String if it didn't exist there) and use to create a new
			 * TypedHeaderCard object. */
			o = symtab.get(key); // Get the value for the current meta keyword

			// A meta-keyword with no value in symtab still gets a card, with an empty quoted
			// string.
			if (o == null) {
				val = "''";
			} else {
				val = "'" + o.toString() + "'";
			}
			key = TypedHeaderCard.formatKey(key, 2);

			try {
				// Create a new TypedHeaderCard using the current key and value
				// and store it in the array
				mKeywords[index++] = new TypedHeaderCard(key, val, null);
			} catch (Exception e) {
				String eMessage;
				eMessage = "Could not use metakeyword '" + key + " = " + val + "' to construct a TypedHeaderCard object.";
				logger.error(eMessage);
				throw new TypedHeaderCardException(eMessage, e);
			}
		}

		return mKeywords;
	}

	// classification method for the given bunch of files
	public OCAFile[] classify(OCAFile[] files) throws InterpretationException {

		Iterator hKeys;
		String key;
		String alsoLog;
		Object o;

		// The counter restarts for each call, so the logged count covers this call only.
		opCounter = 0;
		for (int x = 0; x < files.length; x++) {
			// Each file gets a fresh symtab, so rule assignments for one file do not leak into the
			// next.
			symtab = new Hashtable(files[x].getCards());
			// Now that the current headercards are in the symtab, run every rule
			// in the corpus of classification ASTs on this file's symtab
			for (int i = 0; i < classificationRules.size(); ++i) {
				((ASTIfStatement) classificationRules.elementAt(i)).interpret();
			}

			// Now classification is done for this file; get its new meta-keywords
			// and their final values, and add these to the file
			hKeys = metaKeywordCorpus.iterator();
			while (hKeys.hasNext()) {
				key = (String) hKeys.next();

				// If a meta keyword wasn't assigned a value in any of the
				// classification rules, it is added to the file with an empty value
				o = null;
				// Classification rules write meta-keywords into symtab, so the values read here
				// are the ones left after the last rule.
				if ((o = symtab.get(key)) != null) {
					files[x].addMetaCard(key, o.toString());
				} else {
					files[x].addMetaCard(key, "");
				}
			}

			try {
				alsoLog = files[x].getFilename() + " : " + files[x].getMetaCards().toString();
				logger.info(alsoLog);
			} catch (KeywordNotFoundException e) {}
		}
		logger.info("operation count : " + opCounter);
		return files;
	}

	// makes up groups from input classified OCAfiles in AB classes
	public AssociationBlock[] organize(OCAFile[] files) throws InterpretationException {

		// Vector of interim AB objects
		Vector abs;

		// Vector of OCAFiles output by each select call
		Vector selectedFiles;

		String[] matchKeywords;

		// Vector for storing groups of selected files (which are themselves
		// arrays of OCAFile objects)
		Vector selectedGroups;

		String alsoLog;

		String action;

		String groupEvent;

		String groupEventExt;
		opCounter = 0;
		abs = new Vector();
		for (int i = 0; i < organisationRules.size(); ++i) {
			selectedFiles = new Vector();
			for (int x = 0; x < files.length; x++) {
				// Header cards go in first and meta cards are added after them, so a meta value
				// overrides a header keyword with the same name.
				symtab = new Hashtable(files[x].getCards());
				symtab.putAll(files[x].getMetaCards());
				((ASTSelectExecuteStatement) organisationRules.elementAt(i)).interpret();
				// isSelected is static and is set as a side effect of the rule's interpret call
				// above.
				if (isSelected) {
					selectedFiles.add(files[x]);
				}
			}

			alsoLog = selectedFiles.size() + " files selected by organization rule #" + i;

			logger.info(alsoLog);
			// A rule that selects no files creates no association blocks.
			if (selectedFiles.size() == 0) {
				continue;
			}
			// compare matchkeywords values of each of the selected files one by
			// one, adding matching ones to a particular group
			matchKeywords = ((ASTSelectExecuteStatement) organisationRules.elementAt(i)).matchKeywords;
			// Every selected file is compared on the same match keywords, those of the current
			// rule.
			selectedGroups = makeGroups((OCAFile[]) selectedFiles.toArray(new OCAFile[0]), matchKeywords);

			alsoLog = selectedGroups.size() + " groups selected by organization rule #" + i;
			logger.info(alsoLog);

			// Create an AB object for each set of files which belong together
			// to the correct action
			action = ((ASTSelectExecuteStatement) organisationRules.elementAt(i)).action;
			groupEvent = ((ASTSelectExecuteStatement) organisationRules.elementAt(i)).groupEvent;
			groupEventExt = ((ASTSelectExecuteStatement) organisationRules.elementAt(i)).groupEventExt;

			Iterator iterator = selectedGroups.iterator();
			while (iterator.hasNext()) {

				AssociationBlock ab = new AssociationBlock();
				ab.setInputFiles((OCAFile[]) iterator.next());
				ab.setAction(action);
				ab.setGroupEvent(groupEvent);
				ab.setGroupEventExt(groupEventExt);
				ab.setMatchKeywords(matchKeywords);

				abs.add(ab);
			}
		}
		alsoLog = "operation count : " + opCounter;
		logger.info(alsoLog);
		return (AssociationBlock[]) abs.toArray(new AssociationBlock[0]);

	}

	// split the files into groups having the same values of the "match keywords";
	// with no match keywords, all files form a single group
	private Vector makeGroups(OCAFile[] sg, String[] matches) {
		Hashtable selectedSubgroups;
		Enumeration iterator;
		Object o;
		String key;
		Vector result;
		StringBuffer tempBuffer;
		StringBuffer index;
		String temp;

		// "result" consists of a set of OCAFile arrays (sg)
		result = new Vector();

		// With no match keywords, the whole selected array is returned as the single group, and it
		// is the same array instance that was passed in.
		if (matches.length == 0) {
			result.add(sg);
			return result;
		}

		// Place in "subgroups" the subsets of sg where all the files in each
		// subgroup have the same matchkey values
		selectedSubgroups = new Hashtable();

		for (int i = 0; i < sg.length; i++) {

			// form a StringBuffer object which can be used to distinguish among
			// different possible values for the file's matchkeywords
			index = new StringBuffer();

			// The grouping key joins key=value pairs in match-keyword order. For example, matches
			// {"A","B"} with values x and y give "A=x;B=y;".
			for (int ii = 0; ii < matches.length; ii++) {

				key = matches[ii];
				try {
					temp = sg[i].getKeywordValue(key);
				} catch (KeywordNotFoundException e) {
					// A missing keyword counts as the text NULL, so files that lack it group
					// together, and also with files whose value is literally NULL.
					temp = "NULL";
				}

				tempBuffer = new StringBuffer(key);
				tempBuffer.append("=");
				tempBuffer.append(temp);
				tempBuffer.append(";");

				index.append(tempBuffer);
			}

			// If selectedSubgroups already contains a subgroup with this
			// index value, then retrieve it and add the current file to it.
			// Otherwise, create a new subgroup.
			key = index.toString();
			// Files with identical key strings land in the same group, in input order.
			if (selectedSubgroups.containsKey(key)) {
				((Vector) selectedSubgroups.get(key)).add(sg[i]);

				try {
					temp = "added " + sg[i].getFilename() + " to current group";
					logger.info(temp);

				} catch (KeywordNotFoundException e) {}
			} else {
				// This is a new group: add the current file and index to the
				// subgroup table
				o = new Vector();
				((Vector) o).add(sg[i]);

				selectedSubgroups.put(key, o);

				temp = "created new group with match values : " + key;
				logger.info(temp);

				try {
					temp = "added " + sg[i].getFilename() + " to current group";
					logger.info(temp);
				} catch (KeywordNotFoundException e) {}
			}
		}

		// Hashtable key order is not defined, so the order of the groups, and of the blocks built
		// from them, need not follow the input order.
		iterator = selectedSubgroups.keys();
		while (iterator.hasMoreElements()) {
			key = (String) iterator.nextElement();
			logger.debug("group key \"" + key);
			result.add(((Vector) selectedSubgroups.get(key)).toArray(new OCAFile[0]));

		}
		return result;
	}

	/**
	 * Associate the given files with the association blocks. The method
	 *      copies the symtab of each file in calibFiles into the global
	 *      {@link #globCalibFiles} and similarly those of each file in inputFiles
	 *      into {@link #globInputFiles}. For each association block, the
	 *      ASTActionRule with the name of the block's action is interpreted and
	 *      its results are stored in the block.
	 *
	 * @param blocks  array of association blocks to process and fill in output
	 *      with (associated and produced files, recipe, validation, etc.).
	 * @param inputFiles  the input science files to use.
	 * @param calibFiles  the calibration files to use.
	 * @throws InterpretationException  if something went wrong
	 *      during the association process.
	 */
	public AssociationBlock[] associate(AssociationBlock[] blocks, OCAFile[] inputFiles,
			OCAFile[] calibFiles)
					throws InterpretationException {

		int i;
		int j;
		ASTActionRule r;
		OCAFile[] aFiles;
		OCAFile[] pFiles;
		Hashtable h;
		// Create globCalibFiles
		opCounter = 0;
		for (i = 0; i < calibFiles.length; i++) {
			// Meta cards are put after header cards, so classification values override header
			// values with the same name.
			h = new Hashtable(calibFiles[i].getCards());
			h.putAll(calibFiles[i].getMetaCards());

			globCalibFiles.add(h);
		}

		// Create globInputFiles
		for (i = 0; i < inputFiles.length; i++) {
			h = new Hashtable(inputFiles[i].getCards());
			h.putAll(inputFiles[i].getMetaCards());

			globInputFiles.add(h);
		}

		for (i = 0; i < blocks.length; ++i) {
			// get the action object and evaluate one by one
			r = (ASTActionRule) associationRules.get(blocks[i].getAction());
			if (r != null) {
				logger.info("invoking action " + r.name + " for group " + i);

				// the input symtab contains the exemplar input file of the block
				inputFileSymtab = new Hashtable(blocks[i].getExemplar().getCards());
				inputFileSymtab.putAll(blocks[i].getExemplar().getMetaCards());

				// Clear the set of associated files and other global AB vector
				// fields from interpreting the previous rule
				associatedFiles = new java.util.Vector();
				globVirtualProducts = new java.util.Vector();

				// Assume the block is valid until an invalid condition is found
				isABValid = true;

				// Evaluate the AB and set its values using global fields
				r.interpret();

				// The rule leaves Hashtables of cards in associatedFiles, and each one is wrapped
				// here as an OCAFile.
				aFiles = new OCAFile[associatedFiles.size()];
				for (j = 0; j < associatedFiles.size(); ++j) {
					aFiles[j] = new OCAFile((Hashtable) associatedFiles.elementAt(j));
				}

				// Now perform same for the virtual products found in the action
				pFiles = new OCAFile[globVirtualProducts.size()];
				for (j = 0; j < globVirtualProducts.size(); ++j) {
					pFiles[j] = new OCAFile((Hashtable) globVirtualProducts.elementAt(j));
				}

				// Now that the global AB fields have been filled, transfer them to
				// the current AB object
				blocks[i].setAssociatedFiles(aFiles);
				blocks[i].setProductFiles(pFiles);
				// recipe holds whatever value was last assigned to it when the rule was
				// interpreted.
				blocks[i].setRecipe(recipe);
				blocks[i].setValid(isABValid);
			} else {
				logger.error("undefined action " + blocks[i].getAction());
			}
		}

		logger.info("operation count : " + opCounter);
		return blocks;
	}

}
