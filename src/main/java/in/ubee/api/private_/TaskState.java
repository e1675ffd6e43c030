/*
 * Lists the four lifecycle states a task can report.
 */
package in.ubee.api.private_;

import java.io.Serializable;

public enum TaskState implements Serializable {
    INACTIVE,
    RUNNING,
    FINISHED,
    CANCELED,
}
