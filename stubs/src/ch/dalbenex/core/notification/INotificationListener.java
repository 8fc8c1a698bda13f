/* Stand-in for the maker's library ch.dalbenex.core, which cannot be had: receives notifications. */
package ch.dalbenex.core.notification;

public interface INotificationListener<N> {

	void handle(N notification);
}
