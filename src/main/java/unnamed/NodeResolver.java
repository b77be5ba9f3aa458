package unnamed;

import org.w3c.dom.Node;

/**
 * This interface defines the functionality for resolving a path against a node.
 *
 */
public interface NodeResolver
{
	/**
	 * Resolve a path against a node.
	 * @param path the path to be resolved
	 * @param context the context node
	 * @param permissive the checking mode flag
	 * @return the resolved node
	 */
	public abstract Node resolveNode(String path, Node context, boolean permissive);

	/**
	 * Look up a path starting from a node.
	 * @param path the path from the node argument to the target node
	 * @param node the reference node
	 * @return the node found
	 */
	public abstract Node lookupNode(String path, Node node);
}
