/*
 * Loads the whole game definition when constructed. It opens the data file from disk or from app
 * assets, then reads the header, system settings, project name and every story. When the data
 * version is at least 104 it also reads the float buttons, and it raises the loading progress as
 * it goes. GetStory finds a story by id and Dispose releases the stories.
 */
package game.data;

import es7xa.rt.XVal;

import java.io.IOException;
import java.io.InputStream;

import main.box.data.DRemberValue;
import main.hot.HotPath;
import main.rbrs.OWRFile;
import main.rbrs.XGameValue;
import main.test.opalyer.GameLoadView;

public class DMain {
	public DHeader Headr;
	public DSystem System; 
	public String ProjectName;
	public DStory[] Stories;
	public DFloatButtonData[] flaotButtonData;
	public DMain()
	{
		OWRFile game;
		// The assets branch opens a hashed name under game/ instead of the plain Data/Game.bin0
		// path.
		if (!DRemberValue.sourceFromAssets)
		{
			game = new OWRFile(XGameValue.GamePath+"Data/Game.bin0");
		}
		else
		{
			InputStream input = null;
			try
			{
				input = XVal.context.getResources().getAssets().open("game/"+ OWRFile.HashToFile("Data/Game.bin"));
				 
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			} 
			game = new OWRFile(input);
		}
		Headr = new DHeader(game);  
		GameLoadView.Loadproess += 0.3f;
		System = new DSystem(game);
		GameLoadView.Loadproess += 0.8f;
		// Four bytes between the system block and the project name are skipped.
		game.m_rpos+=4;
		ProjectName = game.read_string();
		int slen = game.read_int32();
		Stories = new DStory[slen];
		// Progress gains 0.3 and 0.8 first, then 98.8 split across the stories, 99.9 in total;
		// with 4 stories each adds 24.7.
		float pres = (98.8f)/slen*1.0f;
		
		XGameValue.hotPath = new HotPath();
		
		for(int i = 0; i<slen; i++)
		{ 
			game.read_int32();
			Stories[i] = new DStory(game); 
			 
			GameLoadView.Loadproess +=pres;
			 
		}


		if(XGameValue.hotPath!=null)
		{
			XGameValue.hotPath.printA();
		}

		if (XGameValue.DataVersion >= 104) { //  浮动按钮
			{
				int floatButtonDataCount = game.read_int32();
				flaotButtonData = new DFloatButtonData[floatButtonDataCount];
				for(int i = 0; i < floatButtonDataCount; i++) {
					DFloatButtonData floatButtonData = new DFloatButtonData(game);
					flaotButtonData[i] = floatButtonData;
				}
			}
		}
			
		game.close_read();
	}

	public void Dispose() {
		for (int i = 0; i < Stories.length; i++) {
			for (int j = 0; j < Stories[i].Events.length; j++) {
				try {
					if(Stories[i].Events != null &&Stories[i].Events[j].Argv != null){
						for (int k = 0; k < Stories[i].Events[j].Argv.length; k++) {
							Stories[i].Events[j].Argv[k] = null;
						}
					}
				} catch (Exception e) {}
				Stories[i].Events[j] = null;
			}
			Stories[i] = null;
		}
		Stories = null;
	}
	public DStory GetStory(int id)
	{
		for (DStory story : Stories) {
			// Linear search that returns the first match, or null when no story has the id.
			if (story.Id==id){
				return story;
			}
				
		}
		return null;
	}
}
