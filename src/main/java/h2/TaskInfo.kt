package h2

/**
 * One piece of a transfer task: the task's kind, owner, path and part, and the piece's index.
 */
class TaskInfo(
    var kind: String = "",
    var uid: String = "",
    var path: String = "",
    var part: Int = 0,
    var index: Int = 0
)
