/*
 * Exposes a read-only Collection of arbitrary objects, delegating contains, iteration and size to
 * a private mutable list; the class is open, so subclasses may override these members.
 */
package com.calsatra.android.collect

open class ObjectCollection : Collection<Any> {
    // 底层存储
    private val data = mutableListOf<Any>()

    // 判断是否包含某个元素
    override fun contains(element: Any): Boolean = data.contains(element)

    // 判断集合是否为空：集合长度为 0 才返回 true
    override fun isEmpty(): Boolean = data.isEmpty()

    // 创建迭代器：给 for/foreach 用，遍历集合
    override fun iterator(): Iterator<Any> = data.iterator()

    // 判断是否包含一组对象
    override fun containsAll(elements: Collection<Any>): Boolean = data.containsAll(elements)

    // 集合大小：集合里有多少元素，就返回多少
    override val size: Int
        get() = data.size
}
