package h2

/**
 * A transfer task as TaskUtil names its files: the kind of transfer, the id of the owner, the
 * path of the file and the part being moved.
 */
class Task(
    var kind: String = "",
    var uid: String = "",
    var path: String = "",
    var part: Int = 0
)
