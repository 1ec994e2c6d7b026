/**
 * An Actor subtype that adds nothing to Actor's fields or behaviour.
 */
public final class Npc extends Actor
{
}
