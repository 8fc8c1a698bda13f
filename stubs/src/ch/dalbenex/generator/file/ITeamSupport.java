/* Stand-in for the maker's library ch.dalbenex.generator, which cannot be had: written from its callers in ch.dalbenex.environment. */
package ch.dalbenex.generator.file;

/**
 * Adapter type of workspace files and folders that belong to the team provider (team-private members): such a
 * resource adapts to {@link #INSTANCE}, others to nothing. The generator leaves them alone.
 */
public interface ITeamSupport {

	ITeamSupport INSTANCE = new ITeamSupport() {
		@Override
		public String toString() {
			return "team-private";
		}
	};
}
