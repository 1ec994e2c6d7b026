/**
 * An Actor driven by a small wandering routine. init loads the sprite, chooses from the id which
 * action codes the sprite's sequences play, and places the enemy; think then picks an action and
 * direction every few calls and adds speed to the velocity that Actor.move applies. Ids 34 to 48
 * alternate idling and walking, ids 49 to 57 alternate action 43 and walking, and any other id
 * only has its flip updated. While an emote is shown, both groups stand still and turn toward the
 * given target point.
 */
public final class Enemy extends Actor
{
    /**
     * Calls left until the next random decision; 0 means decide on this call.
     */
    private int thinkTimer;

	  /**
	   * Loads the sprite from "/a/" plus fileName and resets the enemy; type is the starting
	   * sequence, used directly as a sequence index rather than through actions.
	   */
	  public final void init(String fileName, int type, int x, int y, int id, int state)
	  {
		  animator = new AnimationState();
	      spriteName = fileName;
	      sprite = ResourceManager.loadSprite((new StringBuffer()).append("/a/").append(spriteName).toString());
	      cooldown = 20;
	      action = type;
	      // The array order gives the action code of each sprite sequence, so id 5's sequence 2
	      // plays action 43.
	      switch(id)
	      {
	      case 2:
	          actions = (new int[] {
	              44, 46
	          });
	          break;

	      case 3:
	      case 4:
	          actions = (new int[] {
	              0, 1, 43
	          });
	          break;

	      case 5:
	          actions = (new int[] {
	              0, 1, 43, 44, 45
	          });
	          break;

	      case 6:
	          actions = (new int[] {
	              0, 1, 43
	          });
	          break;

	      case 34:
	      case 35:
	      case 36:
	      case 37:
	      case 38:
	      case 39:
	      case 40:
	      case 41:
	      case 42:
	      case 43:
	      case 44:
	      case 45:
	      case 46:
	      case 47:
	      case 48:
	          actions = (new int[] {
	              0, 1
	          });
	          break;

	      case 49:
	      case 50:
	      case 51:
	      case 52:
	      case 53:
	      case 54:
	      case 55:
	      case 56:
	      case 57:
	          actions = (new int[] {
	              43, 1
	          });
	          break;

	      default:
	          actions = (new int[] {
	              0
	          });
	          break;
	      }
	      // The field always starts at 1; the parameter of the same name only decides visibility
	      // below.
	      this.state = 1;
	      animator.reset();
	      animator.setSequence(action, sprite);
	      // Bounds of the frame in the first cell of the starting sequence, as a copy from
	      // getFrameBounds.
	      bodyBox = sprite.getFrameBounds(sprite.getPartIndex(action, animator.animState[2]));
	      posX = x;
	      posY = y;
	      kind = id;
	      visible = state == 1;
	      // -1 keeps the body animation looping, and emoteId -1 means no emote.
	      loopLimit = -1;
	      emoteId = -1;
	      speed = 2;
	  }

    // wanders on its own, or turns toward the target while an emote is shown
	  public final void think(short[][] collisionMap, int targetX, int targetY)
	  {
	      // A non-null collision map freezes the enemy: speed goes to 0, no velocity is added, and
	      // only the flip follows the current facing.
	      if(collisionMap != null)
	      {
	          flipped = updateFacing();
	          speed = 0;
	          return;
	      }
	      switch(kind)
	      {
	      case 34:
	      case 35:
	      case 36:
	      case 37:
	      case 38:
	      case 39:
	      case 40:
	      case 41:
	      case 42:
	      case 43:
	      case 44:
	      case 45:
	      case 46:
	      case 47:
	      case 48:
	          // Wandering applies only with no emote; the break inside skips the turn-to-target
	          // code after it.
	          if(emoteId == -1)
			    {
	              // A decision runs when the timer is 0 and resets it to 30, so a new choice comes
	              // every 31 calls.
	              if(thinkTimer == 0)
			    	{
	                  // Rolls of 30 or less idle with action 0; higher rolls pick a random
	                  // direction and walk.
	                  int roll = GameUtil.randomInt(1, 100);
	                  if(roll <= 30)
			    	  {
	                      action = 0;
	                  } else
	                  {
	                      // Directions: 0 adds -speed to velY, 1 adds +speed, 2 adds -speed to
	                      // velX, 3 adds +speed, as the switch below shows.
	                      moveDir = facing = GameUtil.randomInt(0, 3);
	                      action = 1;
	                  }
	                  // Kinds 40 to 48 walk at 1, kinds 34 to 39 at 2.
	                  speed = kind >= 40 && kind <= 48 ? 1 : 2;
	                  thinkTimer = 30;
			    	} else
	                {
	                  thinkTimer--;
	                  // arrived comes from Actor.move when a walking step had zero velocity; the
	                  // enemy then turns around.
	                  if(arrived)
			    	  {
	                      arrived = false;
	                      // Odd directions step down and even ones up, pairing opposites: 0 and 1
	                      // swap, 2 and 3 swap, so moving right (3) turns left (2).
	                      moveDir = facing = moveDir % 2 != 0 ? moveDir - 1 : moveDir + 1;
	                      action = 1;
	                  }
			    	}
	              // The sequence is set on every call, but setSequence ignores an unchanged index,
	              // so the running animation is not restarted.
	              animator.setSequence(findActionIndex(), sprite);
	              // Speed is added to the velocity, not assigned, so it builds on any velocity
	              // Actor.move has not cleared.
	              if(action == 1)
	                  switch(moveDir)
			    	  {
			    	    case 0:
			    	        velY -= speed;
			    	        break;

			    	    case 1:
			    	        velY += speed;
			    	        break;

			    	    case 2:
			    	        velX -= speed;
			    	        break;

			    	    case 3:
			    	        velX += speed;
			    	        break;
			    	  }
	              break;
			    } else
	            if(Math.abs(posX - targetX) > Math.abs(posY - targetY))
			    {
	                // Reached with an emote shown: facing goes toward the target along the axis
	                // with the larger gap, ties taking the vertical branch. Enemy at (100, 50),
	                // target at (60, 40): the x gap of 40 beats 10 and the target is left, so
	                // facing 2.
	                if(targetX < posX)
	                {
	                    facing = 2;
	                    moveDir = 2;
	                } else
	                {
	                    facing = 3;
	                    moveDir = 3;
	                }
			    } else
	            {
	                if(targetY < posY)
	                {
	                    facing = 0;
	                    moveDir = 0;
	                } else
	                {
	                    facing = 1;
	                    moveDir = 1;
	                }
			    }
	          // Only the emote path gets here: the enemy stands in action 0 while facing the
	          // target.
	          action = 0;
	          animator.setSequence(findActionIndex(), sprite);
	          break;

	      case 49:
	      case 50:
	      case 51:
	      case 52:
	      case 53:
	      case 54:
	      case 55:
	      case 56:
	      case 57:
	          if(emoteId == -1)
			    {
	              if(thinkTimer == 0)
			    	{
	                  int roll = GameUtil.randomInt(1, 100);
	                  // A roll of 40 or less starts action 43 unless it is already running;
	                  // otherwise walk in a random direction.
	                  if(roll <= 40 && action != 43)
			    	  {
	                      action = 43;
	                  } else
	                  {
	                      moveDir = facing = GameUtil.randomInt(0, 3);
	                      action = 1;
	                  }
	                  // This group always walks at speed 1 and decides every 21 calls.
	                  speed = 1;
	                  thinkTimer = 20;
			    	} else
	                {
	                  thinkTimer--;
	                  // animState[4] is set when action 43's sequence finishes a pass, which
	                  // switches to a walk in a new random direction before the timer runs out.
	                  if(action == 43 && animator.animState[4] == 1)
			    	  {
	                      moveDir = facing = GameUtil.randomInt(0, 3);
	                      action = 1;
	                  }
	                  if(arrived)
			    	  {
	                      arrived = false;
	                      moveDir = facing = moveDir % 2 != 0 ? moveDir - 1 : moveDir + 1;
	                      action = 1;
	                  }
			    	}
	              animator.setSequence(findActionIndex(), sprite);
	              // Action 43 moves along moveDir just like walking.
	              if(action == 1 || action == 43)
	                  switch(moveDir)
			    	  {
			    	    case 0:
			    	        velY -= speed;
			    	        break;

			    	    case 1:
			    	        velY += speed;
			    	        break;

			    	    case 2:
			    	        velX -= speed;
			    	        break;

			    	    case 3:
			    	        velX += speed;
			    	        break;
			    	  }
	              break;
			    } else
	            if(Math.abs(posX - targetX) > Math.abs(posY - targetY))
			    {
	                if(targetX < posX)
	                {
	                    facing = 2;
	                    moveDir = 2;
	                } else
	                {
	                    facing = 3;
	                    moveDir = 3;
	                }
			    } else
	            {
	                if(targetY < posY)
	                {
	                    facing = 0;
	                    moveDir = 0;
	                } else
	                {
	                    facing = 1;
	                    moveDir = 1;
	                }
			    }
	          action = 0;
	          animator.setSequence(findActionIndex(), sprite);
	          break;
	      }
	      // Runs for every kind, so facing changes always reach flipped.
	      flipped = updateFacing();
	  }

	  public final void unload()
	  {
	      // Adds release of the sprite named by shadowName to Actor's cleanup.
	      super.unload();
	      ResourceManager.releaseSprite((new StringBuffer()).append("/a/").append(shadowName).toString());
	      if(shadowSprite != null)
	          shadowSprite.unloadImages();
	  }
}
