/*
 * SQL text with its positional arguments; either may be null.
 */
package sqlquery

class SqlQuery(
    @JvmField val sql: String?,
    @JvmField val arguments: List<Any?>?,
)
