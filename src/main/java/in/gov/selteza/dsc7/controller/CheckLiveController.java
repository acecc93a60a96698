package in.gov.selteza.dsc7.controller;

import in.gov.selteza.dsc7.util.FileOperation;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/check")
public class CheckLiveController {

    /**
     * DSC rest request method that process for check live request.
     *
     * @return by default responseEntity method returns String object that
     * consists expected application version details of DSC.
     */
    @RequestMapping(value = "/isLive", method = RequestMethod.GET, produces = MediaType.TEXT_PLAIN_VALUE)
    public ResponseEntity<String> isLive() {
        FileOperation fileOperation = FileOperation.getInstance();
        String version = fileOperation.getCompleteVersion();
        HttpHeaders httpHeaders = new HttpHeaders();
        return new ResponseEntity<>("success. \n\nDigital Signer Service version : " + version, httpHeaders, HttpStatus.OK);
    }

}
