/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.alibaba.jvm.sandbox.core.eventwatcher.indexer.classindexer;

public class ClassIndexerBuilder {

}
