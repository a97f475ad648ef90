package ag.common.data;

/**
 * Base of the server's data models; Gson serialises the subclasses' own fields.
 */
public class DataObject {
}
