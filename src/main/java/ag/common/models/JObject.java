/*
 * Declares an empty class with no fields or methods.
 */
package ag.common.models;

public class JObject {
}
