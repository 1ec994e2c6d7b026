/*
 * Shows accumulated text on a form and switches back to the game's main screen when its back
 * command is chosen, clearing the text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DebugScreen implements CommandListener
{

    public DebugScreen()
    {
        debugTitle = "\u8C03\u8BD5\u4FE1\u606F";
        backCommand = new Command("\u8FD4\u56DE", Command.BACK, 0);
        debugForm = new Form(debugTitle);
        debugForm.addCommand(backCommand);
        debugForm.setCommandListener(this);
    }

    public final void show(String info)
    {
        // Text is added after whatever earlier calls appended, until the back command clears it.
        debugForm.append(info);
        Display.getDisplay(GameMIDlet.midlet).setCurrent(debugForm);
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        if(command.equals(backCommand))
        {
            Display.getDisplay(GameMIDlet.midlet).setCurrent(GameMIDlet.midlet.mainScreen);
            // Cleared after switching away, so the next show starts with only its own text.
            debugForm.deleteAll();
        }
    }

    private String debugTitle;
    private Command backCommand;
    private Form debugForm;
}
