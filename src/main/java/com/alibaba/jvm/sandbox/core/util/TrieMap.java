/*
 * Stores each value at the node reached by walking its key one character at a time from the root,
 * with each node mapping the next character to its child. put creates missing nodes along the way,
 * while get, contains and remove only walk existing ones through find. A hasValue flag separates a
 * key stored with a null value from a node that merely lies on another key's path.
 */
package com.alibaba.jvm.sandbox.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A map kept as a prefix tree over the characters of its keys; lookups are by whole key, with
 * Map's meaning.
 */
public class TrieMap<K extends CharSequence, V> {

    private final Node<V> root = new Node<V>();

    public V get(K key) {
        final Node<V> node = find(key);
        // Returns null both for an absent key and for a key stored with null; contains tells the
        // two apart.
        return node == null ? null : node.value;
    }

    public boolean contains(K key) {
        final Node<V> node = find(key);
        return node != null && node.hasValue;
    }

    /**
     * @return the value held before, or null
     */
    public V put(K key, V value) {
        Node<V> node = root;
        for (int index = 0; index < key.length(); index++) {
            final Character c = key.charAt(index);
            Node<V> child = node.children.get(c);
            if (child == null) {
                child = new Node<V>();
                node.children.put(c, child);
            }
            node = child;
        }
        final V before = node.value;
        node.value = value;
        node.hasValue = true;
        return before;
    }

    /**
     * @return the value removed, or null
     */
    public V remove(K key) {
        final Node<V> node = find(key);
        if (node == null) {
            return null;
        }
        final V before = node.value;
        // Nodes stay in place after removal, so the tree only shrinks on clear.
        node.value = null;
        node.hasValue = false;
        return before;
    }

    public void clear() {
        root.children.clear();
        root.value = null;
        root.hasValue = false;
    }

    private Node<V> find(K key) {
        Node<V> node = root;
        // Stops at the first missing child. After put("ab"), find("a") returns the inner node, so
        // get("a") is null and contains("a") is false; the empty key resolves to the root.
        for (int index = 0; node != null && index < key.length(); index++) {
            node = node.children.get(key.charAt(index));
        }
        return node;
    }

    private static class Node<V> {
        private final Map<Character, Node<V>> children = new HashMap<Character, Node<V>>();
        private V value;
        private boolean hasValue;
    }
}
