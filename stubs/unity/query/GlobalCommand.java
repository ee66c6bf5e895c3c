// Stand-in for the unity library: a parsed command.
package unity.query;

public class GlobalCommand {
}
