package jet;

import java.util.Date;
import java.util.GregorianCalendar;

public class BuildEnv
{
	public static final String internalBuildLable = "900";

	// The day this build was released; a maintenance licence must reach at least this day.
	public static final Date releaseDate = new GregorianCalendar(2026, 7, 1).getTime();
}
