package org.renvivel.oca.parser;

import java.util.Stack;

/**
 * This class represents the heriarchy stack of
 * parsed elements. The implementation provided
 * here uses a <tt>java.util.Stack</tt>.
 *
 */
class JJTOcaParserState {

	/*--- Fields ---*/

	private Stack	nodes;
	private Stack	marks;

	/**
	 * sp mirrors the number of nodes on the stack. mk is the value sp had when the current scope
	 * opened, so the nodes above mk belong to that scope.
	 */
	private int	sp;			// number of nodes on stack
	private int	mk;			// current mark

	private boolean	node_created;


	/*--- Constructor ---*/

	/**
	 * Build an empty stack.
	 *
	 */
	JJTOcaParserState() {
		nodes = new Stack();
		marks = new Stack();

		sp = 0;
		mk = 0;
	}

	/*--- Class Methods ---*/

	/**
	 * Determines whether the current node was actually closed and pushed.  This
	 * should only be called in the final user action of a node scope.
	 *
	 * @return boolean true if the last node was closed
	 */
	boolean nodeCreated() {
		return node_created;
	}

	/**
	 * Removes all the nodes and marks from the stacks.
	 *
	 */
	void reset() {
		nodes.removeAllElements();
		marks.removeAllElements();

		sp = 0;
		mk = 0;
	}

	/**
	 * Returns the root node of the AST.  It only makes sense to call
	 * this after a successful parse.
	 *
	 * @return Node the root node of the AST
	 */
	Node rootNode() {
		return  (Node)nodes.elementAt(0);
	}

	/**
	 * Pushes a node on to the stack.
	 *
	 * @param n the node to push onto the stack
	 */
	void pushNode(Node n) {
		nodes.push(n);
		sp++;
	}

	/**
	 * Returns the node on the top of the stack, and remove it from the
	 * stack.  Also decrements the current scope count.
	 * This won't work properly if closeNodeScope was called using the
	 * onAllNodes option without a corresponding pushNode.
	 *
	 * @return Node the node on the top of the stack.
	 */
	Node popNode() {
		// Popping below the mark means the current scope is empty, so the enclosing scope's mark
		// is restored.
		if (--sp < mk) {
			mk = ((Integer)marks.pop()).intValue();
		}
		return (Node)nodes.pop();
	}

	/**
	 * Returns the node currently on the top of the stack.
	 *
	 * @return Node the node on the top of the stack.
	 */
	Node peekNode() {
		return (Node)nodes.peek();
	}

	/**
	 * Returns the number of children on the stack in the current node
	 * scope.
	 *
	 * @return int the number of children on the stack in the current node
	 * scope.
	 */
	int nodeArity() {
		return sp - mk;
	}


	/**
	 * Pops all the nodes of the current node scope and closes it.
	 *
	 */
	void clearNodeScope(Node n) {
		// Discards every child of the open scope and restores the previous mark; n itself is not
		// pushed.
		while (sp > mk) {
			popNode();
		}
		mk = ((Integer)marks.pop()).intValue();
	}


	/**
	 * Starts a new node scope.  Nodes are added to the current node scope
	 * until a call to <tt>closeNodeScope()</tt>.
	 *
	 */
	void openNodeScope(Node n) {
		// The old mark is saved so that closing this scope can restore it.
		marks.push(new Integer(mk));
		mk = sp;
		n.jjtOpen();
	}


	/**
	 * Closes the node scope, popping a given number of children.
	 *
	 * @param n the node for which this scope was opened.
	 * @param num the number of children to pop and make children
	 * of this node.
	 */
	void closeNodeScope(Node n, int num) {
		// The mark is restored before popping, so popNode does not pop a mark again. Children are
		// popped last-first and stored at decreasing indices, keeping source order. With three
		// children, the top one goes to index 2.
		mk = ((Integer)marks.pop()).intValue();
		while (num-- > 0) {
			Node c = popNode();
			c.jjtSetParent(n);
			n.jjtAddChild(c, num);
		}
		n.jjtClose();
		pushNode(n);
		node_created = true;
	}

	/**
	 * Closes Node scope for a node and pops a certain number of children from the stack.
	 *
	 * @param n The current node
	 * @param condition if true, children from the current open node scope will be popped from the stack
	 * and made children of the <tt>n</tt> node. Otherwise the open nodeScope will be closed and no
	 * node will be pushed.
	 */
	void closeNodeScope(Node n, boolean condition) {
		if (condition) {
			// Arity is read before the mark is restored, because nodeArity depends on mk.
			int a = nodeArity();
			mk = ((Integer)marks.pop()).intValue();
			while (a-- > 0) {
				Node c = popNode();
				c.jjtSetParent(n);
				n.jjtAddChild(c, a);
			}
			n.jjtClose();
			pushNode(n);
			node_created = true;
		}
		else {
			// When the condition is false, the scope's nodes stay on the stack and count toward
			// the enclosing scope.
			mk = ((Integer)marks.pop()).intValue();
			node_created = false;
		}
	}
}
