/**
 * Tracks playback of one sprite sequence in six shorts: [0] the frame index to draw, [1] the
 * sequence, [2] the cell within it, [3] ticks spent in that cell, [4] set to 1 once a pass
 * completes, [5] completed passes.
 */
public final class AnimationState
{
	//动画状态
	  public short[] animState = new short[6];
	  
	//重置动画
	  public final void reset()
	  {
	      // All -1, so any following setSequence, even to 0, counts as a change.
	      for(int i = 0; i < animState.length; i++)
	          animState[i] = -1;
	  }
	//设置动画序列
	  public final void setSequence(int seqIndex, SpriteData data)
	  {
	      // An unchanged index keeps current progress, so callers can set the sequence on every
	      // tick.
	      if(animState[1] == seqIndex)
	          return;
	      animState[5] = 0;
	      animState[4] = 0;
	      animState[1] = (byte)seqIndex;
	      animState[2] = 0;
	      animState[3] = 0;
	      animState[0] = (short)data.getPartIndex(animState[1], animState[2]);
	  }
	  //步进帧
	  public final void advance(SpriteData data, int loopLimit, boolean locked)
	  {
	      if(locked)
	          return;
	      // Once passes reach the limit, nothing moves and the last frame stays shown.
	      if(animState[5] == loopLimit)
	          return;
	      animState[3]++;
	      // Cell durations sit at odd positions: cell 2's tick count is at index 5.
	      if(animState[3] < data.sequences[animState[1]][(animState[2] << 1) + 1])
	          return;
	      animState[2]++;
	      if(animState[2] > data.sequenceLengths[animState[1]] - 1)
	      {
	          animState[2] = 0;
	          animState[4] = 1;
	          animState[5]++;
	          if(animState[5] == loopLimit)
	              return;
	      }
	      animState[0] = (short)data.getPartIndex(animState[1], animState[2]);
	      animState[3] = 0;
	  }
}
