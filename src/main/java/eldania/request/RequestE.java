/*
 * Empty marker interface that carries the result and response type parameters.
 */
package eldania.request;

public interface RequestE<E, T extends QXResponse<?>> {

}
