package unnamed;

import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class DependencyGraph<T> {

    /**
     * Maps each node to the list of nodes it has edges to.
     */
    private final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<>();

    /**
     * Sorted list of nodes, reused between calls to {@link #getSortedList()}.
     */
    private final ArrayList<T> mKeys = new ArrayList<>();

    /**
     * Reused data structure used when visiting the graph.
     */
    private final HashSet<T> mTmpDependents = new HashSet<>();
    /**
     * Keeps at most 10 recycled lists. Extra lists released to the pool are dropped.
     */
    private final Pools.Pool<ArrayList<T>> mListPool =
            new Pools.SimplePool<>(10);

    /**
     * Clears the graph to prepare it for a new iteration.
     */
    public void clearGraph() {
        // Lists go back to the pool and are cleared. Lists obtained from getDependencies become
        // empty and may be reused.
        for (int i = 0, count = graph.size(); i < count; i++) {
            final ArrayList<T> dependencies = graph.valueAt(i);
            if (dependencies != null) {
                recycleList(dependencies);
            }
        }
        graph.clear();
    }

    /**
     * Adds a new child node to the graph.
     *
     * @param child The child to be added to the graph. The same
     *              node (compared with equality) must be used to add the node to
     *              the graph and to declare dependencies.
     */
    public void addNode(T child) {
        if (!graph.containsKey(child)) {
            // A null value means the node has no edges yet. The list is created lazily in addEdge.
            graph.put(child, null);
        }
    }

    /**
     * Declares a dependency between the parent and child nodes.
     *
     * @param parent The parent node in the dependency. The parent
     *               must be added to the graph using {@link #addNode(Object)} before
     *               this call.
     * @param child  The child node in the dependency. The child
     *               must be added to the graph using {@link #addNode(Object)} before
     *               this call.
     */
    public void addEdge(T child, T parent) {
        if (!graph.containsKey(child) || !graph.containsKey(parent)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before"
                    + " being added as an edge");
        }
        ArrayList<T> dependencies = graph.get(child);
        if (dependencies == null) {
            dependencies = obtainList();
            graph.put(child, dependencies);
        }
        // There is no duplicate check, so repeating an edge stores the parent twice.
        dependencies.add(parent);
    }

    public boolean containsNode(T view) {
        return graph.containsKey(view);
    }

    /**
     * Returns the live list, or null when the node has no edges.
     */
    public List getDependencies(T child) {
        return graph.get(child);
    }

    /**
     * Returns null rather than an empty list when no node depends on this one.
     */
    public List getDependents(T node) {
        List result = null;
        for (int i = 0, size = graph.size(); i < size; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(graph.keyAt(i));
            }
        }
        return result;
    }

    public boolean hasDependents(T node) {
        for (int i = 0, size = graph.size(); i < size; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }

    private ArrayList<T> obtainList() {
        ArrayList<T> list = mListPool.acquire();
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    private void recycleList(ArrayList<T> list) {
        list.clear();
        mListPool.release(list);
    }

    /**
     * Returns a list of nodes in which every node comes after the nodes it has
     * edges to. Do not modify the returned list. Do not hold on to instances
     * of this list.
     *
     * @return the sorted list of nodes
     */
    public ArrayList<T> getSortedList() {
        // mKeys is reused, so any list returned earlier is overwritten here.
        mKeys.clear();
        mTmpDependents.clear();
        for (int i = 0, count = graph.size(); i < count; i++) {
            depthFirstSearch(graph.keyAt(i), mKeys, mTmpDependents);
        }

        return mKeys;
    }

    private void depthFirstSearch(T node, ArrayList<T> orderedKeys,
                                  HashSet<T> mTmpDependents) {
        if (orderedKeys.contains(node)) {
            return;
        }
        // mTmpDependents holds the current DFS path. Meeting a node on that path again means there
        // is a cycle.
        if (mTmpDependents.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        mTmpDependents.add(node);
        final ArrayList<T> dependencies = graph.get(node);
        if (dependencies != null) {
            for (int i = 0, size = dependencies.size(); i < size; i++) {
                depthFirstSearch(dependencies.get(i), orderedKeys, mTmpDependents);
            }
        }
        // Leave the current path on exit, so a node reached by two routes (a diamond) is not
        // mistaken for a cycle.
        mTmpDependents.remove(node);
        // Adding a node only after its dependencies gives post-order. With edges A->B and B->C,
        // the result is C, B, A.
        orderedKeys.add(node);
    }
}
