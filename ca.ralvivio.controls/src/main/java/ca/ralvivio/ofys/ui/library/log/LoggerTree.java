/*
 * Builds a snapshot tree of every logger registered with java.util.logging, and either prints it
 * or hands it to callers. getRootNode reads the logger names from the LoggingMXBean and sorts them
 * so shallower names come first. It then links each Node to the Node of its Logger's parent,
 * giving a tree rooted at the node for the root logger, whose name is empty. Node.getLevel climbs
 * that parent chain to find the effective level, and ELevel maps between java.util.logging levels
 * and a fixed list of choices that includes NONE. printNode recurses over the children, using a
 * static depth counter for indentation.
 */
package ca.ralvivio.ofys.ui.library.log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.LoggingMXBean;

public class LoggerTree
{
	/**
	 * Each constant wraps the matching Level; NONE wraps null, which as a logger level means the
	 * level is inherited from the parent.
	 */
	public enum ELevel
	{
		ALL(Level.ALL),
		OFF(Level.OFF),
		SEVERE(Level.SEVERE),
		WARNING(Level.WARNING),
		INFO(Level.INFO),
		FINE(Level.FINE),
		FINER(Level.FINER),
		FINEST(Level.FINEST),
		NONE(null);

		final public Level level;

		ELevel(final Level level)
		{
			this.level = level;
		}

		/**
		 * Constant names in declaration order, filled once when the enum is initialised.
		 */
		static private final String[] svalues;

		static
		{
			final ELevel[] values = ELevel.values();
			svalues = new String[values.length];
			for (int i = 0; i < LoggerTree.ELevel.svalues.length; i++) {
				LoggerTree.ELevel.svalues[i] = values[i].toString();
			}
		}

		/**
		 * Returns a fresh copy on each call, so callers cannot alter the cached array.
		 */
		static public String[] svalues()
		{
			final String[] s = new String[LoggerTree.ELevel.svalues.length];
			System.arraycopy(LoggerTree.ELevel.svalues, 0, s, 0,
					LoggerTree.ELevel.svalues.length);
			return s;
		}

		/**
		 * Matches by intValue rather than identity, so any Level with the same number maps to the
		 * same constant. A level parsed from "800" yields INFO, while CONFIG (700) has no constant
		 * and yields NONE, as does null.
		 */
		static public ELevel valueOf(final Level level)
		{
			if (level == null)
				return ELevel.NONE;

			for (final ELevel elevel : ELevel.values()) {
				if (elevel.level != null && elevel.level.intValue() == level.intValue())
					return elevel;
			}
			return ELevel.NONE;
		}
	}

	/**
	 * LogManager holds loggers weakly, so these static fields keep the loggers registered and
	 * listed in the tree while the class is loaded.
	 */
	private static final Logger ofysLogger = Logger.getLogger("ca.ralvivio.ofys");
	private static final Logger ofys2Logger = Logger.getLogger("ca.ralvivio.ofys2");
	private static final Logger ofys3Logger = Logger.getLogger("ca.ralvivio.ofys3");
	private static final Logger ofys4Logger = Logger.getLogger("ca.ralvivio.ofys4");
	/**
	 * Logger.getLogger returns the existing instance for a known name, so this is the same logger
	 * as ofys4Logger.
	 */
	private static final Logger ofys4AltLogger = Logger.getLogger("ca.ralvivio.ofys4");

	static public class Node
	{
		Node parent;
		Logger logger;

		final List<Node> children = new ArrayList<Node>();

		@Override
		public boolean equals(final Object obj)
		{
			if (obj instanceof Node) {
				final String name = this.logger == null ? "" : this.logger.getName();
				final String objName = ((Node) obj).logger == null ? "" : ((Node) obj).logger
																				.getName();
				return name.equals(objName);
			} else {
				return false;
			}
		}

		/**
		 * Returns the first non-null level found walking from this logger up through the parent
		 * nodes. For "a.b" with no level under "a" set to FINE, the result is FINE. It returns
		 * null only when no node up the chain has a level.
		 */
		public Level getLevel()
		{
			final Level level = this.logger.getLevel();
			if (level != null)
				return level;
			else if (this.parent != null)
				return this.parent.getLevel();
			else
				return null;

		}

		@Override
		public int hashCode()
		{
			final String name = this.logger == null ? "" : this.logger.getName();
			return name.hashCode();
		}

		@Override
		public String toString()
		{
			return this.logger.getName();
		}

		/**
		 * Also true for a node whose parent logger was not yet in the map when the node was built.
		 */
		public boolean isRoot()
		{
			if (this.parent == null)
				return true;

			return false;
		}
	}

	public static Node getRootNode()
	{
		final LoggingMXBean loggingMXBean = LogManager.getLoggingMXBean();

		final List<String> loggerNames = loggingMXBean.getLoggerNames();
		// Root logger first, then by depth, then alphabetically, so parents are built before children
		Collections.sort(loggerNames, new Comparator<String>()
		{

			@Override
			public int compare(final String o1, final String o2)
			{
				// The root logger has the empty name and sorts before everything else.
				if (o1.equals(""))
					return -1;
				else if (o2.equals(""))
					return 1;
				else {
					// Depth is the number of dot-separated parts, and equal depths fall back to
					// plain string order. The names "b.c", "a" and "" sort to "", "a", "b.c".
					final String[] o1s = o1.split("\\.");
					final String[] o2s = o2.split("\\.");
					if (o1s.length - o2s.length == 0)
						return o1.compareTo(o2);
					else
						return o1s.length - o2s.length;
				}
			}
		});

		final Map<String, Node> tree = new HashMap<String, Node>();

		for (final String name : loggerNames) {
			// Skips duplicate names so each name maps to exactly one node.
			if (tree.containsKey(name))
				continue;
			final Logger logger = Logger.getLogger(name);
			final Node node = new Node();
			node.logger = logger;
			tree.put(name, node);
			// Logger.getParent gives the nearest existing ancestor, which has fewer name parts and
			// so was already put in the map because of the sort order.
			final Logger parent = logger.getParent();
			if (parent != null) {
				Node parentNode = tree.get(parent.getName());
				node.parent = parentNode;
				if (parentNode != null)
					parentNode.children.add(node);
			}
		}

		// This is null if the name list held no entry for the root logger.
		final Node root = tree.get("");

		return root;
	}

	static private int level;

	public static void main(final String[] args)
	{
		LoggerTree.printNode(LoggerTree.getRootNode());
	}

	/**
	 * Prints one line per node, prefixed by one dash per depth: "root", then "-a", then "--a.b".
	 * The counter is raised before recursing into the children and lowered after, so it is back at
	 * its old value when the call returns.
	 */
	private static void printNode(final Node node)
	{
		final char[] tab = new char[LoggerTree.level];
		Arrays.fill(tab, '-');

		final String name = node.logger.getName();
		if (name.length() == 0)
			System.out.println(String.valueOf(tab) + "root");
		else
			System.out.println(String.valueOf(tab) + name);

		LoggerTree.level++;
		for (final Node child : node.children) {
			LoggerTree.printNode(child);
		}
		LoggerTree.level--;
	}
}
