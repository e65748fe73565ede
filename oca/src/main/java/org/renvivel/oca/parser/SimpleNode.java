package org.renvivel.oca.parser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Base class of the AST nodes. The rule sets and corpora belong to the root ASTStart, and the
 * symbol table and the evaluation stack to the OCAState that interpret() is given, so each parse
 * and each classify, organize or associate run has its own.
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
	public void interpret(OCAState state) throws InterpretationException {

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

	/**
	 * @return the root of the tree this node belongs to
	 */
	ASTStart getRoot() {
		Node n = this;
		while (n.jjtGetParent() != null) {
			n = n.jjtGetParent();
		}
		return (ASTStart) n;
	}
}
