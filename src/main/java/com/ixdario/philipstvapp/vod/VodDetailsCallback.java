/*
 * Completes a VOD details request. On success the JSON body is parsed into the program's credits
 * and genres; on a download error the program is only updated locally. In both paths the
 * VodDetails is then handed the same program through updateProgram.
 */
package com.ixdario.philipstvapp.vod;

import com.ixdario.philipstvapp.epg.EpgJsonParser;
import com.ixdario.philipstvapp.services.AddProgramTask;
import com.ixdario.philipstvapp.services.CutvService;
import com.ixdario.philipstvapp.services.DefaultResponseListener;
import com.ixdario.philipstvapp.services.RemoveProgramTask;
import com.ixdario.philipstvapp.utils.AppUtils;

import java.io.InputStream;
import java.util.Map;

final class VodDetailsCallback extends DefaultResponseListener
{
    final VodDetails details;

    VodDetailsCallback(VodDetails details)
    {
        this.details = details;
    }

    @Override
    public final void onResponse(int i, InputStream in, String ctype,
        Map headers)
    {
        EpgJsonParser.parseCreditsAndGenres(AppUtils.readJson(in),
            details.program);

        // Database tasks are queued only when there is a session: an add task and then a remove
        // task for the program are posted, in that order, to the VOD service's database.
        if (details.session != null)
        {
            CutvService service = details.session.vodService;
            service.cutvVodDatabase.post(new AddProgramTask(service, details.program));
            CutvService service2 = details.session.vodService;
            service2.cutvVodDatabase.post(new RemoveProgramTask(service2, details.program));
        }
        details.updateProgram(details.program);

    }

    @Override
    public final void onDownloadError(int status, String message)
    {
        details.updateProgramLocallyOnly();
        details.updateProgram(details.program);
    }
}
