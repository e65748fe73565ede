package org.renvivel.oca.parser;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.TreeMap;

/**
 * This class provide the type sensitive dispatching of methods in the classes created from the visitor pattern.
 *
 */
public class DispatchHelper {

	/**
	 * Shared by every caller. The key combines the calling class, the method name and the runtime
	 * argument classes.
	 */
	private static Hashtable dispatchCache = new Hashtable();

	/**
	 * Returns all the methods of the classes reachable with the getSuperclass() call provided they have the
	 * same name.
	 */
	static LinkedList getMethodSet(Class callingClass, String methodName)
	{
		// Walks from the calling class up to Object, so overloads declared in superclasses are
		// candidates too. Private methods count only in the calling class itself. Superclass
		// methods must share the calling class's package or be public or protected. An overridden
		// method appears once for each class that declares it.
		Class currentClass = callingClass;
		Method methodSet[], tempMethod;
		LinkedList result = new LinkedList();
		int modifiers;

		do {
			// recall reflection method...
			methodSet = currentClass.getDeclaredMethods();

			for (int i = 0; i < methodSet.length; i++) {
				tempMethod = methodSet[i];

				// .. method has the right name..
				if (tempMethod.getName().equals(methodName)) {

					// ... and ..
					modifiers = tempMethod.getModifiers();

					// .. either comes from the exact dispatchCaller or has
					// not private visibility ...
					if (	(currentClass == callingClass) ||
							(!Modifier.isPrivate(modifiers))
					) {
						// ... and either is in the same package of the
						// callingClass or has public/protected visibility
						if (
							currentClass.getPackage() == callingClass.getPackage() ||
							Modifier.isPublic(modifiers) ||
							Modifier.isProtected(modifiers)
						)
							result.add(tempMethod);
					}

				}
			}

			currentClass = currentClass.getSuperclass();
		} while (currentClass != null);

		return result;
	}

	/**
	 * Find the class of the object that provides the caller to
	 * the dispatch() method.
	 * @return Returns the class of the caller, or Object if it cannot be loaded.
	 */
	static Class getDispatchCallingClass()
	{
		// The exception is thrown and caught only to read the current stack trace.
		try {
			throw new Exception ();
		}
		catch (Exception e) {
			StackTraceElement[] dt = e.getStackTrace();

			// dt[0] is the current method (getDispatchCallingClass()),
			// dt[1] is the method that called it,
			// dt[2] is the index of interest.
			if (dt.length < 3)
				throw new DispatchReflectionError("KA-BOOM!");

			// Frame 2 is the caller of the method that called this one. If that class cannot be
			// loaded, Object is returned, so only Object's methods become candidates.
			try {
				return Class.forName((dt[2]).getClassName());
			} catch (ClassNotFoundException cnfe) {
				return java.lang.Object.class;
			}
		}
	}

	/**
	 * Returns the method of the given class having the same name and nearest params class to the array of objects
	 * passed in the orArgs parameter.
	 */
	static Method getNearestMethod(Class callingClass, String methodName, Object[] orArgs)
	{
		// A null argument throws NullPointerException while the key is built. A sample key is
		// org.renvivel.oca.parser.ASTSubtraction::subtract(java.math.BigInteger, java.math.BigDecimal).
		Method	selected = null;

		// Key of the method
		String dispatchKey = callingClass.getName();
		dispatchKey = dispatchKey + "::" + methodName;
		dispatchKey = dispatchKey + "(";
		for (int i = 0; i < orArgs.length; i++) {
			if (i > 0)
				dispatchKey = dispatchKey + ", ";

			dispatchKey = dispatchKey + orArgs[i].getClass().getName();
		}
		dispatchKey = dispatchKey + ")";

		// search in the cache
		selected = (Method)dispatchCache.get(dispatchKey);

		// if not in the cache do the hard work...
		if (selected == null) {
			// obtain a list of the class hierarchy of the parameters
			LinkedList
				orArgsCls[] = new LinkedList[orArgs.length]
			;

			Class	currCls = null;

			// Each list runs from the argument's own class up to Object, so a class's index in the
			// list is its inheritance distance. Interfaces are not in the lists, so a parameter
			// declared as an interface never matches.
			for (int i = 0; i < orArgs.length; i++) {
				orArgsCls[i] = new LinkedList();

				currCls = orArgs[i].getClass();

				do {
					orArgsCls[i].add(currCls);
					currCls = currCls.getSuperclass();
				} while (currCls != null);
			}

			// recall all the methods of the hierachy
			// reachable from the calssCaller
			LinkedList
				methodSet = getMethodSet(callingClass, methodName)
			;

			ListIterator
				methodListIter = methodSet.listIterator(0)
			;

			Method	curr;

			Class	candidateOrCls[];
			int		levelSum, distance;

			// used to select a method forcing the distance between classes to be minimum
			TreeMap dispatchOrder = new TreeMap();

			// here the main loop
			loop:	// for loop label used to "continue" the out loop when method is not suitable
			for (int i = 0; i < methodSet.size(); i++) {
				// The score is the sum of squared distances, so one distant parameter costs more
				// than several near ones. Distances 2 and 0 score 4; distances 1 and 1 score 2.
				// Among equal scores the first method found is kept, and getDeclaredMethods
				// returns methods in no fixed order.
				curr = (Method)methodListIter.next();

				candidateOrCls = curr.getParameterTypes();

				if (candidateOrCls.length == orArgsCls.length) {
					levelSum = 0;

					// Here checks if the current method definition matches all the parameters
					// exactly or with their base classes
					params:
					for (int j = 0; j < orArgsCls.length; j++) {
						ListIterator li = orArgsCls[j].listIterator(0);

						for (int lvl = 0; lvl < orArgsCls[j].size(); lvl++) {
							if (candidateOrCls[j] == li.next()) {
								distance = lvl;

								levelSum += distance*distance;

								continue params;
							}
						}

						// no class in the hierarchy of this argument matches: try the next method
						continue loop;
					}

					// one with zero levelSum is immediately suitable
					if (levelSum == 0) {
						// A method with every distance zero is an exact match and ends the search
						// at once.
						selected = curr;
						break;
					}
					else
						// others suitable methods are just inserted
						// in a ordered tree map until a perfect candidate is found.
						if (dispatchOrder.get(new Integer(levelSum)) == null)
							// This "if" will omit to insert a different method with the
							// same distance from the orArgs but the behaviour is unpredictable
							// in that case.
							dispatchOrder.put(
								new Integer(levelSum),
								curr
							);
				}
			}

			// if no exact match has been found..
			if ((selected == null) && dispatchOrder.size() > 0) {
				// .. selects the method permitting to go "closest" with the
				// parameter classes.
				selected = (Method)dispatchOrder.get(dispatchOrder.firstKey());
			}

			// The chosen method is reused for every later call with the same key.
			dispatchCache.put(dispatchKey, selected);

			return selected;
		}
		else
			return selected;
	}
}
