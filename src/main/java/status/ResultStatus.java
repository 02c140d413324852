package status;

/**
 * The status that a callback.ResultCallback receives beside its payload; receivers test it by type.
 */
public interface ResultStatus {
}
