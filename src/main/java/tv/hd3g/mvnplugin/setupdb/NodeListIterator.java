/*
 * Adapts a DOM NodeList to an Iterator, and to a sequential, ordered Stream, by reading items by
 * index from zero up to the list's current length.
 */
package tv.hd3g.mvnplugin.setupdb;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListIterator implements Iterator<Node> {

	private final NodeList nodeList;
	/**
	 * Index of the next item; it only grows, so each instance and its stream can be walked once.
	 */
	private int position;

	public NodeListIterator(final NodeList nodeList) {
		this.nodeList = nodeList;
	}

	@Override
	public boolean hasNext() {
		return position < nodeList.getLength();
	}

	@Override
	public Node next() {
		if (hasNext() == false) {
			throw new NoSuchElementException();
		}
		return nodeList.item(position++);
	}

	public Stream<Node> stream() {
		// The size handed to the spliterator is the full list length, so it is exact only when
		// stream() is called before any next().
		return StreamSupport.stream(Spliterators.spliterator(this, nodeList.getLength(), Spliterator.ORDERED), false);
	}

}
