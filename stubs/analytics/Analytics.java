// Stand-in for the analytics service, which is not part of this project: records each game event and prints it.
package analytics;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
	public static final List<String> events = new ArrayList<>();

	public static void event(String name, int... values) {
		StringBuilder event = new StringBuilder(name);
		for (int value : values)
			event.append(' ').append(value);
		events.add(event.toString());
		System.out.println("analytics: " + event);
	}
}
