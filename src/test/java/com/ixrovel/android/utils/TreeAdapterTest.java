/*
 * Builds a small tree of Node values, wraps it in an Adapter and checks the flattened row list
 * before and after a toggle click. Adapter.rows renders every row as the node's name followed by
 * its depth, so one string assertion covers order, visibility and depth together.
 */
package com.ixrovel.android.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rows of a collection tree: children of expanded nodes only, depth first, with their depth;
 * a toggle expands a node in place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TreeAdapterTest {

    /**
     * Minimal TreeNode subclass whose constructor only appends the given children, in argument
     * order, to the inherited children list, so the tree's shape is fixed when it is built.
     */
    static final class Node extends TreeNode<Node> {
        final String name;

        Node(String name, Node... children) {
            this.name = name;
            for (Node child : children) {
                this.children.add(child);
            }
        }
    }

    static final class Adapter extends TreeAdapter<Node> {
        Adapter(Node root) {
            // The null and false go to the TreeAdapter constructor as they are; no views are ever
            // built here, which is why getView just hands back convertView.
            super(root, null, false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

        String rows() {
            StringBuilder rows = new StringBuilder();
            for (Row row : getRows()) {
                // Name then depth with no separator, so a1 at depth 1 gives "a11"; trim then drops
                // the one trailing space.
                rows.append(row.item.name).append(row.depth).append(' ');
            }
            return rows.toString().trim();
        }
    }

    @Test
    public void rowsFollowTheExpandedNodes() {
        Node a2 = new Node("a2", new Node("x"));
        Node a = new Node("a", new Node("a1"), a2);
        // Only a is expanded, so a1 and a2 show at depth 1 while collapsed a2 hides x; root itself
        // is not a row, which puts a and b at depth 0.
        a.expanded = true;
        Adapter adapter = new Adapter(new Node("root", a, new Node("b")));
        assertEquals("a0 a11 a21 b0", adapter.rows());

        View toggle = new View(org.robolectric.RuntimeEnvironment.getApplication());
        // The click listener finds the node to toggle through the view's tag, so the tag has to be
        // set before onClick.
        toggle.setTag(a2);
        adapter.new ToggleClickListener().onClick(toggle);
        assertEquals("a0 a11 a21 x2 b0", adapter.rows());
        // x now sits right after a2 at depth 2, and getCount agrees with the five rows.
        assertEquals(5, adapter.getCount());
    }
}
